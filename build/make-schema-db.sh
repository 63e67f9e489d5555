#!/bin/bash
# Builds the schema asset the app copies on first start (AppDatabase.copyFromAssets): an empty
# SQLite database holding every table of DbSchema's CREATE statements, with user_version set to
# R.integer.db_version; then `mvn test -Passet` (AssetBuilder) has the app import the sample survey
# (R.string.surveyNameDownloaded + ".xls" under stubs/server/data/surveys) into it, so a fresh install
# has its forms. Run from the project root after changing DbSchema or the sample survey
# (extra arguments go to mvn, e.g. -o -DbuildDir=/tmp/build-x):
#   bash build/make-schema-db.sh
set -e
jar=$(ls ~/.m2/repository/org/robolectric/android-all/*/android-all-*.jar | head -1)
tmp=$(mktemp -d)
javac -nowarn -d "$tmp" -cp "$jar" src/main/java/com/dorridex/generali/database/DbSchema.java build/SchemaDump.java
name=$(sed -n 's:.*<string name="dbname">\(.*\)</string>.*:\1:p' src/main/res/values/strings.xml)
version=$(sed -n 's:.*<integer name="db_version">\(.*\)</integer>.*:\1:p' src/main/res/values/integers.xml)
mkdir -p src/main/assets
rm -f "src/main/assets/$name"
java -cp "$tmp:$jar" SchemaDump > "$tmp/schema.sql"
python3 - "src/main/assets/$name" "$version" "$tmp/schema.sql" <<'PY'
import sqlite3, sys
db = sqlite3.connect(sys.argv[1])
db.execute("PRAGMA page_size = 1024")
for line in open(sys.argv[3]):
    if line.strip():
        db.execute(line)
db.execute("PRAGMA user_version = %d" % int(sys.argv[2]))
db.commit()
db.execute("VACUUM")
db.close()
PY
rm -rf "$tmp"
mvn -B -q test -Passet "$@"
python3 -c 'import sqlite3, sys; db = sqlite3.connect(sys.argv[1]); db.execute("VACUUM"); db.close()' "src/main/assets/$name"
echo "wrote src/main/assets/$name (version $version)"
