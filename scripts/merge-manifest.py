#!/usr/bin/env python3
"""Merges a library's manifest into an app's, as a host build's manifest merger would: the app's
application attributes and children come first; a library element with a name the app already
declares is dropped. Usage: merge-manifest.py <app manifest> <library manifest> <out>"""
import sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1])
app = ET.parse(sys.argv[1])
lib = ET.parse(sys.argv[2]).getroot()
root = app.getroot()
application = root.find('application')
names = {e.get(A + 'name') for e in list(root) + list(application)}
for e in lib:
    if e.tag != 'application' and e.get(A + 'name') not in names:
        root.insert(list(root).index(application), e)
for e in lib.find('application'):
    if e.get(A + 'name') not in names:
        application.append(e)
app.write(sys.argv[3], encoding='utf-8', xml_declaration=True)
