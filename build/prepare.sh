#!/usr/bin/env bash
# Unpacks the library AARs that Maven copied to target/aars: their classes go on the class path
# (target/classes, and androidx.test's to target/test-classes), their res/ goes to Debian's aapt,
# which makes R for the app and every library package and the resource APK Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
unpack() { # aar, class folder
  local d=$t/aar/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
}
for a in $t/test-aars/*.aar; do unpack "$a" $t/test-classes; done
args=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
  unpack "$a" $t/classes
  d=$t/aar/$(basename "$a" .aar)
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on a redefined android: attribute
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    args+=(-S "$d/res")
  fi
done
# conscrypt-android's classes would shadow the conscrypt that Robolectric runs with
rm -rf $t/classes/org/conscrypt
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'tv.connect.play' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
