#!/usr/bin/env bash
# Installs PostgreSQL from Debian's packages, starts it on loopback (port 5432) and creates the
# program's database: database amdb, owned by user amuser with password amuser, with pgcrypto and citext.
# These are the values in home/working/conf/database_params.conf. Run as root; safe to run again.
set -euo pipefail

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi

VER=$(ls /usr/lib/postgresql | sort -V | tail -1)
if ! pg_lsclusters -h | awk -v v="$VER" '$1==v && $2=="main"' | grep -q .; then
    pg_createcluster "$VER" main
fi
# listen on loopback only (this is also the packaged default)
sed -i "s/^#\?listen_addresses\s*=.*/listen_addresses = 'localhost'/" "/etc/postgresql/$VER/main/postgresql.conf"
# each started server holds a pool of connections per module (conf/connectionpool_engine.conf); the tests
# start several in one run
sed -i "s/^#\?max_connections\s*=.*/max_connections = 400/" "/etc/postgresql/$VER/main/postgresql.conf"
if ! pg_lsclusters -h | awk -v v="$VER" '$1==v && $2=="main" {print $4}' | grep -q online; then
    pg_ctlcluster "$VER" main start
elif [ "$(runuser -u postgres -- psql -qtAc 'SHOW max_connections')" != "400" ]; then
    pg_ctlcluster "$VER" main restart
fi

psql_su() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }

if ! psql_su -c "SELECT 1 FROM pg_roles WHERE rolname='amuser'" | grep -q 1; then
    psql_su -c "CREATE ROLE amuser LOGIN PASSWORD 'amuser'"
fi
# RestoreData drops and creates the database again as the program's own user
if ! psql_su -c "SELECT 1 FROM pg_roles WHERE rolname='amuser' AND rolcreatedb" | grep -q 1; then
    psql_su -c "ALTER ROLE amuser CREATEDB"
fi
if ! psql_su -c "SELECT 1 FROM pg_database WHERE datname='amdb'" | grep -q 1; then
    psql_su -c "CREATE DATABASE amdb OWNER amuser ENCODING 'UTF8' TEMPLATE template0"
fi
psql_su -d amdb -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS pgcrypto; CREATE EXTENSION IF NOT EXISTS citext"
echo "PostgreSQL $VER is running on localhost:5432 with database amdb (user amuser)"
