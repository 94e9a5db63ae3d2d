#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AAR and apklib libraries, puts their classes
# on the class path (target/classes, test-only ones in target/test-classes) and makes R and the compiled resources with Debian's aapt.
# Usage: android-res.sh BUILD_DIR
set -euo pipefail
B=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r" "$B/apklib-src"

for f in "$B"/aars/*; do
  n=$(basename "$f"); d="$B/aar/${n%.*}"
  [ -d "$d" ] && continue
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$B/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*'
  done
  [ -d "$d/src" ] && cp -r "$d/src/." "$B/apklib-src/"
  if [ -d "$d/res" ]; then
    # Fix-ups that Debian's aapt (Android 10) needs on newer library resources.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done

# Test-only AARs (Robolectric's androidx.test) put their classes on the test class path.
mkdir -p "$B/test-classes"
for f in "$B"/aars-test/*.aar; do
  [ -e "$B/aars/$(basename "$f")" ] && continue
  d="$B/aar-test/$(basename "$f" .aar)"
  [ -d "$d" ] && continue
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$B/test-classes" -x 'META-INF/*' 'module-info.class'
done

args=(package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK")
[ -d "$ROOT/src/main/res" ] && args+=(-S "$ROOT/src/main/res")
extra=com.norlenia.kschat:com.norlenia.mkachart:com.shockwave.pdfium
for d in "$B"/aar/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  if [ -s "$d/R.txt" ] || [ -d "$d/src" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
[ -d "$ROOT/src/main/assets" ] && args+=(-A "$ROOT/src/main/assets")
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt "${args[@]}" --extra-packages "$extra" -J "$B/generated-sources/r" -F "$B/resources.ap_"
