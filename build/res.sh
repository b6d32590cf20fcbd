#!/usr/bin/env bash
# Resource step of the Maven build (exec-maven-plugin, phase generate-sources).
# maven-dependency-plugin has copied the AARs into $TARGET/aar/main/ (compile+runtime) and
# $TARGET/aar/test/ (whole test class path), and aapt2 (from
# com.android.tools.build:aapt2:<v>:linux) into $TARGET/aapt2/. This script:
#   1. unzips each AAR and extracts its classes.jar (and libs/*.jar) into target/classes (main)
#      or target/test-classes (test-only AARs), so javac, kotlinc and surefire see them;
#   2. compiles each AAR's res/ and the app's src/main/res with aapt2 compile;
#   3. writes the --stable-ids file that pins every resource of the shipped R.java to its id
#      (build/ResTool.java), plus values for ids that no layout creates;
#   4. links everything against android-all's framework resources: resources.ap_ for Robolectric
#      and R.java for every AAR package (the library R classes that classes.jar files lack);
#   5. checks that aapt2's ids equal the shipped R.java, then sets aapt2's copy of the app R aside;
#   6. writes com/android/tools/test_config.properties into target/test-classes.
# Environment: BASEDIR TARGET ANDROID_JAR JAVA_BIN APP_R (relative to BASEDIR)
#   [AAPT2] [EXTRA_R_PACKAGES: colon-separated packages that also get an R class].
set -euo pipefail

BASEDIR=${BASEDIR:?} TARGET=${TARGET:?} ANDROID_JAR=${ANDROID_JAR:?}
JAVA_BIN=${JAVA_BIN:-java}
APP_R=$BASEDIR/${APP_R:?}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
OUT=$TARGET/aapt
AAPT2=${AAPT2:-$TARGET/aapt2/aapt2}

chmod +x "$AAPT2"   # the jar entry carries no exec bit
# aapt2 is built for x86_64 only: elsewhere it runs through qemu with Debian's amd64 libc
AAPT2_RUN=("$AAPT2")
if [ "$(uname -m)" != x86_64 ]; then
  X86=/usr/x86_64-linux-gnu/lib
  AAPT2_RUN=(qemu-x86_64-static "$X86/ld-linux-x86-64.so.2" --library-path "$X86" "$AAPT2")
fi
"${AAPT2_RUN[@]}" version >/dev/null 2>&1 || {
  echo "res.sh: cannot run $AAPT2 (x86_64 only; elsewhere qemu-user-static, libc6-amd64-cross, libgcc-s1-amd64-cross)" >&2; exit 1; }

rm -rf "$OUT"
mkdir -p "$OUT/compiled" "$OUT/gen" "$TARGET/classes" "$TARGET/test-classes"

# 1. unzip the AARs (sorted names: a stable order) and extract their classes --------------------
for scope in main test; do
  mkdir -p "$OUT/aar/$scope"
  for f in $(find "$TARGET/aar/$scope" -maxdepth 1 -name '*.aar' 2>/dev/null | LC_ALL=C sort); do
    # aar/test holds every AAR of the test class path: keep the ones that aar/main lacks
    [ "$scope" = test ] && [ -f "$TARGET/aar/main/$(basename "$f")" ] && continue
    d=$OUT/aar/$scope/$(basename "$f" .aar)
    # exit code 11 = some of the named members are absent (no res/, no libs/): fine
    unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" \
      2> >(grep -v '^caution: filename not matched' >&2) || [ $? -eq 11 ]
    dest=$TARGET/classes
    [ "$scope" = test ] && dest=$TARGET/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      # keep META-INF/*.kotlin_module (Kotlin needs them for top-level functions)
      unzip -qo "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' \
        'META-INF/versions/*' 'module-info.class' 2> >(grep -v '^caution: excluded' >&2) \
        || [ $? -eq 11 ]
    done
  done
done

# 2. aapt2 compile ------------------------------------------------------------------------------
LIB_ZIPS=()
PACKAGES=()
for d in $(find "$OUT/aar/main" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort); do
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
  fi
  [ -d "$d/res" ] || continue
  "${AAPT2_RUN[@]}" compile --dir "$d/res" -o "$OUT/compiled/$(basename "$d").zip"
  LIB_ZIPS+=(-R "$OUT/compiled/$(basename "$d").zip")
done
APP_ZIPS=()
if [ -d "$BASEDIR/src/main/res" ]; then
  "${AAPT2_RUN[@]}" compile --dir "$BASEDIR/src/main/res" -o "$OUT/compiled/app.zip"
  APP_ZIPS+=(-R "$OUT/compiled/app.zip")
fi

# 3. pins from the shipped R.java ---------------------------------------------------------------
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
"$JAVA_BIN" "$BASEDIR/build/ResTool.java" pin "$APP_R" "$APP_PKG" "$OUT/stable-ids.txt" \
  "$OUT/r-res/values/ids_from_r.xml" "$BASEDIR/src/main/res"
"${AAPT2_RUN[@]}" compile --dir "$OUT/r-res" -o "$OUT/compiled/r-ids.zip"
APP_ZIPS+=(-R "$OUT/compiled/r-ids.zip")

# 4. aapt2 link ---------------------------------------------------------------------------------
# -R inputs are overlays, the last one wins: libraries first, the app last.
# R classes only for the AAR packages whose classes use them (each R.java holds every resource,
# and javac needs ~0.3 s per copy), plus EXTRA_R_PACKAGES for R classes that the app's code uses.
USED=$( { grep -rhoaE '[A-Za-z0-9_$/]+/R\$[a-z]+' "$TARGET/classes" || true; } \
  | sed 's#/R\$[a-z]*$##; s#/#.#g' | LC_ALL=C sort -u)
EXTRA=$( { printf '%s\n' "${PACKAGES[@]}" | grep -xF "$USED" || true
           echo "${EXTRA_R_PACKAGES:-}" | tr : '\n'; } \
  | { grep -v -e '^$' -e "^$APP_PKG\$" || true; } | LC_ALL=C sort -u | paste -sd: -)
EXTRA_ARGS=()
[ -n "$EXTRA" ] && EXTRA_ARGS=(--extra-packages "$EXTRA")
# the app's assets (fonts …) go into resources.ap_, where Robolectric reads them
[ -d "$BASEDIR/src/main/assets" ] && EXTRA_ARGS+=(-A "$BASEDIR/src/main/assets")
"${AAPT2_RUN[@]}" link -I "$ANDROID_JAR" --manifest "$MANIFEST" \
  --auto-add-overlay \
  --stable-ids "$OUT/stable-ids.txt" \
  "${LIB_ZIPS[@]}" "${APP_ZIPS[@]}" \
  --java "$OUT/gen" --non-final-ids "${EXTRA_ARGS[@]}" \
  -o "$OUT/resources.ap_"

# 5. check the ids, keep only the library R classes in the generated sources --------------------
APP_R_GEN=$OUT/gen/$(echo "$APP_PKG" | tr . /)/R.java
"$JAVA_BIN" "$BASEDIR/build/ResTool.java" verify "$APP_R" "$APP_R_GEN"
mkdir -p "$OUT/app-r"
mv "$APP_R_GEN" "$OUT/app-r/R.java"

# 6. Robolectric's view of the build (binary resources) -----------------------------------------
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "res.sh: $(( ${#LIB_ZIPS[@]} / 2 )) library res inputs, R for $(echo "$EXTRA" | tr : '\n' | wc -l) packages, $OUT/resources.ap_"
