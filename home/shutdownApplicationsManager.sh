#!/bin/sh
# Stops the running server through AmShutdown, which asks the server's shutdown port
# (../conf/AMServer.properties, am.shutdown.port) as am.shutdown.user (root) with am.shutdown.password.
cd "$(dirname "$0")/working" || exit 1
. ./setEnv.sh
exec java com.adventnet.appmanager.server.shutdown.AmShutdown .
