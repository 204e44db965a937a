"""Stand-in for the app's data server, which cannot be had here.

Serves /api/data/update with the records of its data file whose updatedAt is newer than the
query's topicUpdatedAt, pictureUpdatedAt and paletteUpdatedAt, and the picture files beside it.
Usage: python3 data_server.py DATA_FILE [PORT]; it listens on 127.0.0.1, port 8765 by default,
where the app's data_server_url setting points.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

SINCE_KEYS = {"topics": "topicUpdatedAt", "pictures": "pictureUpdatedAt", "palettes": "paletteUpdatedAt"}


def updates(data_file, query):
    with open(data_file, encoding="utf-8") as f:
        data = json.load(f)
    for kind, key in SINCE_KEYS.items():
        since = int(query.get(key, ["0"])[0])
        data[kind] = [record for record in data.get(kind, []) if record.get("updatedAt", 0) > since]
    return json.dumps(data).encode("utf-8"), "application/json"


def main():
    data_file = os.path.abspath(sys.argv[1])
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8765
    root = os.path.dirname(data_file)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            if url.path == "/api/data/update":
                body, content_type = updates(data_file, parse_qs(url.query))
            else:
                path = os.path.normpath(os.path.join(root, url.path.lstrip("/")))
                if not path.startswith(root + os.sep) or not os.path.isfile(path):
                    self.send_error(404)
                    return
                with open(path, "rb") as f:
                    body, content_type = f.read(), "application/octet-stream"
            self.send_response(200)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()


if __name__ == "__main__":
    main()
