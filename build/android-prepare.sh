#!/bin/sh
# Build step run by the pom (generate-sources): unpacks the aars and the apklib that Maven
# cannot put on a class path, and makes R and the resource apk with Debian's aapt.
set -e
T=target; A=$T/aars; R=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes $R
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $f))
  case $(basename $d) in androidx.test.*) out=$T/test-classes;; *) out=$T/classes;; esac
  if [ -f $d/classes.jar ]; then (cd $out && jar xf ../../$d/classes.jar && rm -rf META-INF); fi
done
v=$A/com.viewpagerindicator.library; rm -rf $v; mkdir -p $v
(cd $v && jar xf ../com.viewpagerindicator.library.apklib && rm -rf libs)
# the apklib's private method clashes with android-all's hidden protected one of that name
sed -i 's/hasDividerBeforeChildAt/vpiHasDividerBeforeChildAt/g' $v/src/com/viewpagerindicator/IcsLinearLayout.java
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $v/res \
  -S $A/com.android.support.appcompat-v7/res -S $A/com.android.support.coordinatorlayout/res \
  -S $A/com.android.support.support-compat/res -S $A/com.android.support.support-media-compat/res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.viewpagerindicator \
  -J $R -F $T/resources.ap_
# the first commit holds com.lorritia.smartnotice.Manifest: build that one copy only
rm -f $R/com/lorritia/smartnotice/Manifest.java
