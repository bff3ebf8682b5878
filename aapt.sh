#!/usr/bin/env bash
# Usage: aapt.sh <basedir> <builddir>
# 1. unpacks the AARs copied by maven-dependency-plugin; classes.jar (+libs/*.jar) of
#    compile/runtime AARs -> target/classes, of test-only AARs -> target/test-classes
# 2. aapt over app res + every main AAR's res -> R.java files (app + library packages)
#    and the binary resource apk target/resources.ap_
# 3. writes Robolectric's com/android/tools/test_config.properties into target/test-classes
set -euo pipefail
B=$(cd "$1" && pwd); T=$(mkdir -p "$2" && cd "$2" && pwd)
APP_PKG=com.calleDex.reversevideosmaker.magic
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$T/generated-sources/r"; APK="$T/resources.ap_"; X="$T/aars"
ASSETS="$B/src/main/assets"; [ -d "$ASSETS" ] || ASSETS="$T/empty-assets"
rm -rf "$GEN" "$X"; mkdir -p "$GEN" "$X" "$T/classes" "$T/test-classes" "$ASSETS"

# unzip is much faster than one JVM per "jar xf"; jar (JDK) is the fallback
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
else x() { (cd "$2" && jar xf "$1" && rm -rf META-INF); }; fi

S_ARGS=(-S "$B/src/main/res")          # app res first = highest priority
PKGS=()
for aar in "$T"/aar-files/all/*.aar; do
  name=$(basename "$aar" .aar); d="$X/$name"; mkdir -p "$d"
  x "$aar" "$d"
  if [ -f "$T/aar-files/main/$name.aar" ]; then dest="$T/classes"; main=1; else dest="$T/test-classes"; main=0; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && x "$j" "$dest"
  done
  [ $main = 1 ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

set -x
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${S_ARGS[@]}" \
  -A "$ASSETS" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$APK"
{ set +x; } 2>/dev/null

CFG="$T/test-classes/com/android/tools"; mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "aapt.sh: $(find "$GEN" -name R.java | wc -l) R.java files, apk $(stat -c %s "$APK") bytes"
