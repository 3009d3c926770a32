#!/usr/bin/env python3
"""Stand-in for the torrent search API (apibay-style: /q.php and /precompiled top-100 lists).

Serves the made-up entries in search-data.json next to this script; read-only, in memory.
Start: python3 stubs/search_server.py --port 8078
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "search-data.json")) as f:
    ENTRIES = json.load(f)

NO_RESULTS = [{"id": "0", "name": "No results returned",
               "info_hash": "0000000000000000000000000000000000000000", "leechers": "0",
               "seeders": "0", "num_files": "0", "size": "0", "username": "", "added": "0",
               "status": "member", "category": "0", "imdb": ""}]
TOP = {"/precompiled/data_top100_207.json": "207", "/precompiled/data_top100_205.json": "205"}


def by_seeders(items):
    return sorted(items, key=lambda e: int(e["seeders"]), reverse=True)


def search(term):
    words = term.lower().split()
    hits = [e for e in ENTRIES if words and all(w in e["name"].lower() for w in words)]
    return by_seeders(hits) or NO_RESULTS


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/q.php":
            body = search(parse_qs(url.query).get("q", [""])[0])
        elif url.path in TOP:
            body = by_seeders(e for e in ENTRIES if e["category"] == TOP[url.path])[:100]
        else:
            body = {"error": "Not found"}
        data = json.dumps(body).encode()
        self.send_response(404 if isinstance(body, dict) else 200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *a):
        print("%s - %s" % (self.address_string(), fmt % a), flush=True)


if __name__ == "__main__":
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--port", type=int, default=8078)
    port = p.parse_args().port
    print("search stand-in on http://127.0.0.1:%d/ (%d entries)" % (port, len(ENTRIES)), flush=True)
    try:
        ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
    except KeyboardInterrupt:
        pass
