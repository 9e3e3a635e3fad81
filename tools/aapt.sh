#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res for aapt), makes R for the app and each library,
# target/resources.ap_, and the test config that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target; X=$T/aar-x; mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$T/classes"; done
    if [ -d "$d/res" ]; then
      perl -pi -e 's/<id name=/<item type="id" name=/g' $(grep -rl '<id name=' "$d/res" || true) /dev/null
      perl -pi -e 's/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g; s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g' $(grep -rl '<attr' "$d/res" || true) /dev/null
      [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
for aar in "$T"/aar-test/*.aar; do  # test-only libraries (Robolectric's): classes only
  [ -f "$aar" ] && unzip -qo -p "$aar" classes.jar > "$X/test.jar" && unzip -qo "$X/test.jar" -x 'META-INF/*' -d "$T/test-classes"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.quavodor | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" -I "$T/android-platform.jar" \
  --extra-packages "$extra" -F "$T/resources.ap_"
# The app's own R again with constant ids (same table, same values), as its switch statements need.
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$T/android-platform.jar"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quavodor
P
