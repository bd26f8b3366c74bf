#!/usr/bin/env python3
"""Writes values/public.xml into a copy of the resource folder, pinning every resource that
the folder defines to the id that the first commit's R.java gives it (the build runs this
before aapt). Usage: public_xml.py R.java RES_DIR OUT_FILE"""
import os, re, sys

r_java, res_dir, out = sys.argv[1:4]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff

defined = {}
for folder in os.listdir(res_dir):
    base = folder.split("-")[0]
    for name in os.listdir(os.path.join(res_dir, folder)):
        path = os.path.join(res_dir, folder, name)
        if base != "values":
            defined[(base, name.split(".")[0])] = name.split(".")[0]
        text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
        if base == "values":
            for tag, rname in re.findall(r"<(\w+)[^>]*?\bname=\"([^\"]+)\"", text):
                if tag == "item":
                    t = re.search(r"<item[^>]*?\bname=\"%s\"[^>]*?\btype=\"(\w+)\"|<item[^>]*?\btype=\"(\w+)\"[^>]*?\bname=\"%s\"" % (re.escape(rname), re.escape(rname)), text)
                    tag = (t.group(1) or t.group(2)) if t else None
                elif tag == "declare-styleable" or tag == "public":
                    continue
                elif tag in ("string-array", "integer-array", "array"):
                    tag = "array"
                if tag:
                    defined[(tag, rname.replace(".", "_"))] = rname
        for rid in re.findall(r"@\+id/(\w+)", text):
            defined[("id", rid)] = rid

os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for (kind, name), value in sorted(ids.items(), key=lambda e: e[1]):
        if (kind, name) in defined:
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, defined[(kind, name)], value))
    f.write("</resources>\n")
