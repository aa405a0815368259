#!/bin/sh
# Links the .kt and .java files of src/main/java that the build compiles into <out> (the build's source
# folder, which both kotlinc and javac read), under their package folders: every one but those named by the
# exclude list of pom.xml, below its EXCLUDES mark (Ant patterns; ** and * as a shell glob).
# Usage: sources.sh <project.basedir> <out>
set -euf
BASE=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"
PATTERNS=$(sed -n '/<!-- EXCLUDES -->/,/<\/excludes>/s#.*<exclude>\(.*\)</exclude>.*#\1#p' "$BASE/pom.xml" | sed 's#\*\*#*#g')
cd "$BASE/src/main/java"
find . -name '*.kt' -o -name '*.java' | sed 's#^\./##' | while read -r f; do
  skip=
  for p in $PATTERNS; do
    case "$f" in $p) skip=1; break ;; esac
  done
  [ -n "$skip" ] && continue
  mkdir -p "$OUT/$(dirname "$f")"
  ln -s "$BASE/src/main/java/$f" "$OUT/$f"
done
