#!/usr/bin/env bash
# Build step that Maven runs before compiling (pom.xml, generate-sources). Maven puts no AAR on a
# class path, so this unpacks the AARs that the build copied to target/aar: their classes go to
# target/classes (test AARs to target/test-classes), their res/ to Debian's aapt, which makes R for
# the app and the library packages, and the resource apk that Robolectric loads. It also makes the
# stub server's self-signed certificate for localhost and the trust store that holds only it.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in "$T/aar/$kind"/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$out"; fi
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then
      # aapt 1 does not know the <id name="..."/> shorthand of newer values files
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
      res+=(-S "$d/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/app-res.apk" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:com.google.zxing.client.android
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_custom_package=com.zalnero.micmobile
PROPS
if [ ! -f "$T/stub-trust.p12" ]; then
  keytool -genkeypair -keystore "$T/stub-key.p12" -storepass changeit -alias stub -keyalg RSA \
    -dname CN=localhost -ext SAN=dns:localhost -validity 3650
  keytool -exportcert -keystore "$T/stub-key.p12" -storepass changeit -alias stub -file "$T/stub.cer"
  keytool -importcert -noprompt -keystore "$T/stub-trust.p12" -storepass changeit -alias stub -file "$T/stub.cer"
fi
