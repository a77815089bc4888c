#!/usr/bin/env bash
# Called by the pom in generate-sources, after maven-dependency-plugin copied every AAR to $T/aars.
# 1. unpacks each AAR and puts its classes.jar (and libs/*.jar) into target/classes,
#    so they are on the compile and the test class path;
# 2. compiles the app's res together with every AAR's res with aapt v1 (Debian: apt-get install
#    aapt android-framework-res), generating R.java for the app and for each library package;
# 3. writes com/android/tools/test_config.properties, which tells Robolectric where the
#    manifest and the compiled resources (resource apk) are.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S src/main/res) PKGS=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt2 shorthand <id name="x"/> (lifecycle 2.3+, savedstate 1.1+) -> aapt v1 <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
  fi
  # a library whose R.txt is not empty has code that uses its own R class
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi  # Robolectric reads assets from the apk
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.jalvaTia.kc0521
PROPS
