#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars: their classes go to target/classes, their
# resources are linked with the app's by Debian's aapt, which writes R for the app and each library.
# Usage: android-resources.sh <framework-res.apk> <generated source folder>
set -euo pipefail
fw=$1; gen=$2; t=target
rm -rf "$t/aar"; mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$gen"
res=(); pkgs=()
# AARs built on the old support library (picasso, caldroid), not yet on AndroidX, are rewritten
# to AndroidX by Jetifier.
jcp=$(ls "$t"/jetifier/*.jar | paste -sd:)
for a in "$t"/aars/*.aar; do
  unzip -p "$a" classes.jar > "$t/aar-classes.jar" 2>/dev/null || true
  if [ "$(unzip -p "$t/aar-classes.jar" 2>/dev/null | grep -ac 'android/support/')" != 0 ] \
      && [ "$(unzip -p "$t/aar-classes.jar" 2>/dev/null | grep -ac 'androidx/')" = 0 ]; then
    java -cp "$jcp" build/Jetify.java "$a" "$a.jetified" && mv "$a.jetified" "$a"
  fi
done
rm -f "$t/aar-classes.jar"
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 10 does not read three forms that aapt2 writes.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for a in "$t"/test-aars/*.aar; do
  [ -f "$a" ] || continue
  d="$t/aar/test-$(basename "$a" .aar)"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$t/resources.ap_" 2>&1 | grep -v 'Invalid ID 0x00000000' || true
[ -f "$gen/com/rennonor/SchoolDiary/R.java" ]
here=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$t/resources.ap_
android_custom_package=com.rennonor.SchoolDiary
PROPS
