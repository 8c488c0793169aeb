# The environment of the start and stop scripts, read from the working folder (CheckStartupScript
# keeps a copy in backup/configfiles): the program's classpath, the build's classes and libraries
# (README, Start), unless CLASSPATH is already set.
: "${CLASSPATH:=../../target/classes:$(cat ../../target/cp.txt)}"
export CLASSPATH
