#!/usr/bin/env bash
# Android steps of the Maven build (no Android Gradle plugin here): puts the classes of the AARs on the
# class paths, makes R (Debian's aapt) and BuildConfig, and tells Robolectric where the linked resources are.
# Usage: android.sh <build dir> <framework-res.apk> <API base URL> <SMS alert secret>
set -euo pipefail
out=$1; framework=$2; api_base_url=$3; sms_secret=$4
root=$(cd "$(dirname "$0")/.." && pwd)
x="$out/aar-x"; res="$out/aar-res"; gen="$out/generated-sources/android"
mkdir -p "$x" "$res" "$out/classes" "$out/test-classes"

# 1. Classes of each AAR: compile and runtime ones into classes/, test-only ones into test-classes/.
explode() { # <aar> <class output>
    local name; name=$(basename "$1" .aar)
    [ -d "$x/$name" ] || { mkdir -p "$x/$name"; unzip -q -o "$1" -d "$x/$name"; }
    [ -e "$2/.aar-$name" ] && return 0
    for jar in "$x/$name/classes.jar" "$x/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
    touch "$2/.aar-$name"
}
for aar in "$out"/aars/*.aar; do explode "$aar" "$out/classes"; done
for aar in "$out"/aars-test/*.aar; do
    [ -e "$out/aars/$(basename "$aar")" ] || explode "$aar" "$out/test-classes"
done

# 2. Library resources, rewritten for aapt v1, and the packages whose code reads its own R.
packages=()
sources=(-S "$root/src/main/res")
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$x/$name"
    if [ -d "$dir/res" ]; then
        if [ ! -d "$res/$name" ]; then
            cp -r "$dir/res" "$res/$name"
            find "$res/$name" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<id name="([^"]*)">\s*</id>#<item type="id" name="\1"/>#g' \
                -e '/android:lStar/d' {} +
        fi
        sources+=(-S "$res/$name")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# 3. R for the app and those packages, the linked resources, and BuildConfig.
rm -rf "$gen"; mkdir -p "$gen/com/example/agripredict"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${sources[@]}" \
    --extra-packages "$extra" -J "$gen" -F "$out/resources.ap_"
cat > "$gen/com/example/agripredict/BuildConfig.java" <<JAVA
package com.example.agripredict;

public final class BuildConfig {
    public static final String API_BASE_URL = "$api_base_url";
    public static final String SMS_ALERT_SECRET = "$sms_secret";
}
JAVA
find "$gen" -name '*.java' > "$out/android-sources.txt"
javac -nowarn -encoding UTF-8 -d "$out/classes" @"$out/android-sources.txt"

# 4. Robolectric reads the manifest and the linked resources from this file.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.example.agripredict
PROPS
