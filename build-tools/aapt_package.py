#!/usr/bin/env python3
"""Packs the app's resources with aapt, each resource pinned to its id in the committed R.java.

usage: aapt_package.py PROJECT_DIR LIBRARY_RES_DIR GEN_DIR OUT_AP

The code compiles against the committed com/jh08/oem_11/activity/R.java, so every resource
must get the id that file gives it.  A first aapt pass lists the resources defined; the
second packs them with a public.xml (and ids.xml) that pins each to the committed id.
The pull-to-refresh library's R is generated into GEN_DIR; the app's own R is not.
"""
import os, re, shutil, subprocess, sys, tempfile
from xml.sax.saxutils import quoteattr

project, lib_res, gen, out = sys.argv[1:5]
build = os.path.join(project, "target")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(project, "src/main/AndroidManifest.xml")
assets = os.path.join(project, "src/main/assets")
LIB = "com.handmark.pulltorefresh.library"


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def aapt(res_dir, extra):
    cmd = ["aapt", "package", "-f", "-M", manifest, "-S", res_dir, "-S", lib_res,
           "--auto-add-overlay", "--extra-packages", LIB, "-I", framework]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd + extra, check=True)


committed = read_r(os.path.join(project, "src/main/java/com/jh08/oem_11/activity/R.java"))
res = os.path.join(build, "res")
shutil.rmtree(res, ignore_errors=True)
shutil.copytree(os.path.join(project, "src/main/res"), res)

with tempfile.TemporaryDirectory() as tmp:
    aapt(res, ["-m", "-J", tmp])
    defined = read_r(os.path.join(tmp, "com/jh08/oem_11/activity/R.java"))

public, ids = [], []
for (kind, name) in sorted(defined):
    if (kind, name) not in committed:
        print("aapt_package: %s/%s is not in the committed R" % (kind, name), file=sys.stderr)
        continue
    public.append('  <public type="%s" name=%s id="0x%08x"/>' % (kind, quoteattr(name), committed[(kind, name)]))
    if kind == "id":
        ids.append('  <item type="id" name=%s/>' % quoteattr(name))

values = os.path.join(res, "values")
os.makedirs(values, exist_ok=True)
for file_name, lines in (("public.xml", public), ("zz_pinned_ids.xml", ids)):
    with open(os.path.join(values, file_name), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
aapt(res, ["-m", "-J", gen, "-F", out])
shutil.rmtree(os.path.join(gen, "com/jh08"))
