#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin): the AARs' classes.jar into target/classes; aapt packages
# the app's res/ with the AARs' res/ and writes the AARs' R classes; Robolectric finds the packaged
# apk through com/android/tools/test_config.properties.
# Usage: tools/aapt.sh BUILD_DIR AAPT FRAMEWORK_RES_APK
set -eu
out=$1; aapt=$2; framework=$3
mkdir -p "$out/classes" "$out/generated-sources/aapt" "$out/test-classes/com/android/tools"
res=(); pkgs=()
for file in "$out"/aars/*.aar; do
	aar=${file%.aar}
	rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
	[ -f "$aar/classes.jar" ] && (cd "$out/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*')
	if [ -d "$aar/res" ]; then
		res+=(-S "$aar/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
"$aapt" package -f -m --auto-add-overlay -M AndroidManifest.xml -S res "${res[@]}" \
	-I "$framework" -J "$out/generated-sources/aapt" --extra-packages "$extra" -F "$out/resources.ap_"
# the app's R and Manifest are the committed ones in src/main/java/com/example/pengxxad
rm -rf "$out/generated-sources/aapt/com/example/pengxxad"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.pengxxad\n' \
	"$PWD/AndroidManifest.xml" "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
