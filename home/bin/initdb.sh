#!/bin/sh
# Makes the server's database on this machine's PostgreSQL, as working/conf/database_params.conf
# names it (role amuser, password amuser, database amdb on 127.0.0.1:5432): starts the local
# cluster if it is down, then creates the role, the database and pgcrypto where they are missing.
set -e
if ! pg_isready -q -h 127.0.0.1 -p 5432; then
    pg_ctlcluster $(pg_lsclusters -h | awk 'NR==1 {print $1, $2}') start
    until pg_isready -q -h 127.0.0.1 -p 5432; do sleep 1; done
fi
if [ "$(id -u)" = 0 ]; then PSQL="runuser -u postgres -- psql"; else PSQL="sudo -u postgres psql"; fi
$PSQL -q -v ON_ERROR_STOP=1 <<'SQL'
SET client_min_messages = warning;
SELECT 'CREATE ROLE amuser LOGIN PASSWORD ''amuser''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'amuser')\gexec
SELECT 'CREATE DATABASE amdb OWNER amuser' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'amdb')\gexec
\c amdb
SET client_min_messages = warning;
CREATE EXTENSION IF NOT EXISTS pgcrypto;
SQL
