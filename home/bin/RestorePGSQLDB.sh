#!/bin/sh
# Restores a PostgreSQL backup of the program's database, as RestoreData runs it:
# RestorePGSQLDB.sh restore <host> <port> <user> <dbname> <sql file|folder> <Single|Combine> <output file> [PlugIn]
# The password comes in PGPASSWORD. psql is the bundled one (working/pgsql/bin) when the home has it,
# else the one on the PATH. Prints "Restore Ends" or "Database not Restored" for RestoreData.
HERE=$(cd "$(dirname "$0")" && pwd)
PSQL="$HERE/../working/pgsql/bin/psql"
[ "$9" = "PlugIn" ] && PSQL="$HERE/../../../pgsql/bin/psql"
[ -x "$PSQL" ] || PSQL=psql
if [ "$7" = "Single" ]; then
    FILES="$6"
else
    FILES=$(ls "$6"*.sql 2>/dev/null)
fi
[ -n "$FILES" ] || { echo "Database not Restored"; exit 1; }
for f in $FILES; do
    "$PSQL" -h "$2" -p "$3" -U "$4" -d "$5" -q -f "$f" >> "$8" 2>&1 || { echo "Database not Restored"; exit 1; }
done
echo "Restore Ends"
