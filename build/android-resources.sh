#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars) as an APK holds them, makes R for the app and
# its libraries with Debian's aapt, and writes the config Robolectric reads for the resources.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-aar-classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res=(-S src/main/res) packages=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-aar-classes
  for aar in $(find $t/aars/$kind -name '*.aar' 2>/dev/null | sort); do
    dir=$t/aar/$(basename "$aar" .aar)
    rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out -x 'META-INF/*'
    done
    if [ $kind = main ] && [ -d "$dir/res" ]; then
      # Debian's aapt rejects <id name=".."/>
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$dir/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.wellatec.appcenter
PROPS
