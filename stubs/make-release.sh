#!/usr/bin/env bash
# Makes a release folder for the release server stand-in: a small launcher APK built with aapt from a
# manifest, and the manifest JSON that names it with its size and SHA-256.
# Usage: stubs/make-release.sh DIR [VERSION_CODE] [PAD_MB] [MANIFEST_PATH] [PACKAGE]
#   PAD_MB adds an asset of that many MB (0 by default) so that progress shows; MANIFEST_PATH defaults
#   to 8295/latest.json and PACKAGE to com.paopao.launch (the target on Android 12 and newer).
set -euo pipefail
dir=$1 code=${2:-120} pad=${3:-0} path=${4:-8295/latest.json} package=${5:-com.paopao.launch}
apk=$(dirname "$path")/launch-$code.apk
mkdir -p "$dir/$(dirname "$path")"
work=$(mktemp -d)
mkdir "$work/assets"
head -c "$((pad * 1048576))" /dev/urandom > "$work/assets/pad.bin"
cat > "$work/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$package"
    android:versionCode="$code" android:versionName="1.$code">
    <uses-sdk android:minSdkVersion="23" android:targetSdkVersion="30" />
    <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />
    <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" />
    <uses-permission android:name="android.permission.RECORD_AUDIO" />
    <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />
    <uses-permission android:name="android.permission.READ_PHONE_STATE" />
    <uses-permission android:name="android.permission.WRITE_SECURE_SETTINGS" />
    <application android:label="Launcher">
        <activity android:name=".Home">
            <intent-filter>
                <action android:name="android.intent.action.MAIN" />
                <category android:name="android.intent.category.LAUNCHER" />
            </intent-filter>
        </activity>
    </application>
</manifest>
XML
aapt package -f -M "$work/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -A "$work/assets" -F "$dir/$apk"
rm -rf "$work"
printf '{"versionName": "1.%s", "versionCode": %s, "apk": "%s", "sizeBytes": %s, "sha256": "%s"}\n' \
    "$code" "$code" "$apk" "$(stat -c %s "$dir/$apk")" "$(sha256sum "$dir/$apk" | cut -d ' ' -f 1)" > "$dir/$path"
