#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/deps (their classes into target/classes, androidx.test's
# into target/test-classes), then runs Debian's aapt over the app's and the libraries' resources:
# R.java for every package, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aars"
res_args=()
packages=()
for aar in "$T"/deps/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  dest="$T/classes"
  case "$name" in androidx.test.*) dest="$T/test-classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.drasara.mybox
PROPS
# The server stand-in's certificate for the app's own host names; the tests trust it.
[ -f "$T/stand-in.jks" ] || keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.example -ext SAN=dns:api.example,dns:appsapi.example,dns:appsapi.vendor.example \
  -keystore "$T/stand-in.jks" -storepass stand-in -keypass stand-in
