#!/bin/bash
# Unpacks each AAR copied to target/aars: its classes.jar into target/classes,
# then runs Debian's aapt once over the app's resources and every AAR's res/,
# giving R for the app and for each AAR's package, and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/aar-res
RES_ARGS=(); PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# Test-only AARs (Robolectric's androidx.test): their classes go to target/test-classes.
for aar in $T/test-aars/*.aar; do
  [ -f "$aar" ] && [ ! -f "$T/aars/$(basename "$aar")" ] || continue
  mkdir -p $T/test-classes
  unzip -q -o -p "$aar" classes.jar > $T/test-aar.jar && unzip -q -o $T/test-aar.jar -d $T/test-classes -x 'META-INF/*' || [ $? = 11 ]
done
rm -f $T/test-aar.jar
