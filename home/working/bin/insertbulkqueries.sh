#!/bin/sh
# Runs a file of SQL statements (one a line, each ending in ';') on the server's PostgreSQL database, as
# CommDBUtil.execQueries calls it from home/working: sh bin/insertbulkqueries.sh HOST USER PASSWORD PORT DATABASE FILE
# A failing statement is reported on stderr and the rest still run.
PGPASSWORD="$3" exec psql -X -q -h "$1" -U "$2" -p "$4" -d "$5" -f "$6"
