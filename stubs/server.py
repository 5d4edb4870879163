#!/usr/bin/env python3
"""Stand-in for the app's server and for the IP-location service, on 127.0.0.1.
Serves the files under stubs/www as the app's server does, and answers /en with
the caller's address and the country code given on the command line.
Usage: server.py PORT CODE"""
import json
import os
import sys
from http.server import HTTPServer, SimpleHTTPRequestHandler


class Handler(SimpleHTTPRequestHandler):
    def do_GET(self):
        if self.path.split("?")[0] != "/en":
            return super().do_GET()
        body = json.dumps({"ip": self.client_address[0], "location": {"country_code": sys.argv[2]}}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), "www"))
HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
