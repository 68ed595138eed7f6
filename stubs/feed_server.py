#!/usr/bin/env python3
"""Stand-in for the YouTube feed and thumbnail servers (see README).

Serves /feeds/base/users/<user>/uploads as RSS built from FEEDS/<user>.tsv (one video a line:
id, title and description, tab-separated; 404 for a user with no file), and a plain image, one
colour per video, for /vi/<id>/default.jpg and /vi/<id>/0.jpg. The app reaches it as its HTTP
proxy (the JVM's http.proxyHost / http.proxyPort), so requests name the real hosts.

    python3 stubs/feed_server.py [PORT [FEEDS]]    (defaults: 8808 and stubs/feeds; port 0 picks one)
"""
import hashlib
import os
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit
from xml.sax.saxutils import escape

FEEDS = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "feeds")


def rss(user, lines):
    items = []
    for line in lines:
        video_id, title, description = (line.rstrip("\r\n").split("\t") + ["", ""])[:3]
        link = "https://www.youtube.com/watch?v=%s&feature=youtube_gdata" % video_id
        html = "<span>%s</span><span>%s</span>" % (escape(description), escape(title))
        items.append("<item><title>%s</title><link>%s</link><description>%s</description></item>"
                     % (escape(title), escape(link), escape(html)))
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0"><channel>\n<title>Uploads by %s</title>\n%s\n'
            '</channel></rss>\n' % (escape(user), "\n".join(items)))


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        feed = re.fullmatch(r"/feeds/base/users/([^/]+)/uploads", path)
        if feed:
            name = os.path.join(FEEDS, os.path.basename(feed.group(1)) + ".tsv")
            if os.path.isfile(name):
                with open(name, encoding="utf-8") as f:
                    lines = [line for line in f if line.strip()]
                return self.reply(200, "application/rss+xml; charset=UTF-8", rss(feed.group(1), lines).encode())
        thumb = re.fullmatch(r"/vi/([^/]+)/(default|0)\.jpg", path)
        if thumb:
            size = (120, 90) if thumb.group(2) == "default" else (480, 360)
            return self.reply(200, "image/png", png(*size, hashlib.md5(thumb.group(1).encode()).digest()[:3]))
        self.reply(404, "text/plain", b"not found\n")

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8808), Handler)
    print("feed server on port %d" % server.server_port, flush=True)
    server.serve_forever()
