#!/usr/bin/env bash
# Source step of the Maven build (exec-maven-plugin, phase generate-sources): lays out
# target/src, the tree that kotlinc and javac compile: src/main/java and the stand-ins of
# stubs/ (all but stubs/server, which the tests run), as hard links, less the files that
# build/excluded.txt lists (one path under src/main/java a line; '#' starts a comment).
set -euo pipefail
BASEDIR=${BASEDIR:?} TARGET=${TARGET:?}
SRC=$TARGET/src
rm -rf "$SRC"
mkdir -p "$SRC"
cp -al "$BASEDIR/src/main/java/." "$SRC/"
shopt -s nullglob
for d in "$BASEDIR"/stubs/*/; do
  [ -d "$d" ] && [ "$(basename "$d")" != server ] && cp -al "$d." "$SRC/"
done
n=0
while read -r path _; do
  [ -n "$path" ] && [ "${path:0:1}" != "#" ] || continue
  rm -f "$SRC/$path"
  n=$((n + 1))
done < "$BASEDIR/build/excluded.txt"
echo "sources.sh: $(find "$SRC" -name '*.java' -o -name '*.kt' | wc -l) source files, $n left out"
