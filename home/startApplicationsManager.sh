#!/bin/sh
# Starts the server as the README says: Nmsstarter on the working folder (its ROOT_DIR), after the
# start's checks of CheckStartupScript (setEnv.sh, the logs folders).
cd "$(dirname "$0")/working" || exit 1
. ./setEnv.sh
java com.adventnet.appmanager.server.framework.CheckStartupScript
exec java com.adventnet.appmanager.server.startup.Nmsstarter .
