#!/usr/bin/env python3
"""Stand-in for the AgriPredict cloud backend (not the real service), Python 3 standard library only.

It serves every AgriPredictApi endpoint the app calls, on 127.0.0.1, with in-memory state:
OTP codes are drawn at random and printed on this console (as an SMS gateway would deliver them),
farmer accounts are created or linked, profiles, diagnoses and uploaded images are stored, the
experts and the knowledge base of each language (fr, en, ha, dje) come from data.json, and the
model file named there is served with its SHA-256.

Start: python3 stubs/server.py [port]   (or the AGRIPREDICT_STUB_PORT variable; default 8080)
"""
import email.parser
import email.policy
import hashlib
import json
import os
import secrets
import sys
import tempfile
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
MODEL_BYTES = open(os.path.join(HERE, DATA["model"]["file"]), "rb").read()
MODEL_SHA256 = hashlib.sha256(MODEL_BYTES).hexdigest()
UPLOAD_DIR = tempfile.mkdtemp(prefix="agripredict-uploads-")
OTP_TTL_SECONDS = 300

lock = threading.Lock()
otps = {}          # phone -> (code, expires_at)
tokens = {}        # confirm token -> phone
farmers = {}       # farmer uuid -> {"nom_prenom", "telephone", "parcelles", "devices"}
diagnostics = {}   # diagnostic id -> stored record
push_tokens = {}   # (farmer uuid, device id) -> record
push_prefs = {}    # farmer uuid -> preferences


def farmer_by_phone(phone):
    return next((fid for fid, f in farmers.items() if f["telephone"] == phone), None)


def farmer_profile(fid):
    f = farmers[fid]
    return {"farmer_uuid": fid, "nom_prenom": f["nom_prenom"], "telephone": f["telephone"],
            "parcelles": [{"id": p["id"], "nom_parcelle": p["nomParcelle"], "commune": p["commune"],
                           "village": p["village"], "ville": p["ville"], "latitude": p.get("latitude"),
                           "longitude": p.get("longitude")} for p in f["parcelles"]]}


def etag_of(body):
    return '"%s"' % hashlib.sha256(json.dumps(body, sort_keys=True).encode()).hexdigest()[:16]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send_json(self, status, body, etag=None):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        if etag:
            self.send_header("ETag", etag)
        self.end_headers()
        self.wfile.write(data)

    def send_cached(self, body):
        etag = etag_of(body)
        if self.headers.get("If-None-Match") == etag:
            self.send_response(304)
            self.send_header("ETag", etag)
            self.send_header("Content-Length", "0")
            self.end_headers()
        else:
            self.send_json(200, body, etag)

    def raw_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def json_body(self):
        return json.loads(self.raw_body() or b"{}")

    def route(self, method):
        url = urlparse(self.path)
        parts = [p for p in url.path.split("/") if p]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with lock:
            handled = self.dispatch(method, parts, query)
        if not handled:
            self.send_json(404, {"message": "introuvable: %s %s" % (method, url.path), "success": False})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def dispatch(self, method, p, q):
        if method == "POST" and p == ["api", "auth", "request-otp"]:
            phone = self.json_body()["phone_number"]
            code = "%06d" % secrets.randbelow(1000000)
            otps[phone] = (code, time.time() + OTP_TTL_SECONDS)
            print("OTP pour %s : %s" % (phone, code), flush=True)
            self.send_json(200, {"message": "Code envoyé", "success": True})
        elif method == "POST" and p == ["api", "auth", "verify-otp"]:
            body = self.json_body()
            phone, code = body["phone_number"], body["otp_code"]
            stored = otps.get(phone)
            if not stored or stored[1] < time.time() or not secrets.compare_digest(stored[0], code):
                self.send_json(200, {"success": False})
                return True
            del otps[phone]
            token = secrets.token_hex(16)
            tokens[token] = phone
            fid = farmer_by_phone(phone)
            self.send_json(200, {"success": True, "token": token,
                                 "action": "existing_account" if fid else "new_account",
                                 "farmer_profile": farmer_profile(fid) if fid else None})
        elif method == "POST" and p == ["api", "auth", "confirm-action"]:
            body = self.json_body()
            phone = tokens.pop(body["token"], None)
            if phone is None or phone != body["phone_number"]:
                self.send_json(401, {"message": "Jeton invalide", "success": False})
                return True
            fid = farmer_by_phone(phone)
            is_new = fid is None
            if is_new:
                fid = str(uuid.uuid4())
                farmers[fid] = {"nom_prenom": body.get("nom_prenom") or "Agriculteur", "telephone": phone,
                                "parcelles": [], "devices": []}
            farmers[fid]["devices"].append(body["device_uuid"])
            self.send_json(200, {"farmer_uuid": fid, "is_new_account": is_new,
                                 "message": "Compte créé" if is_new else "Compte lié",
                                 "farmer_profile": farmer_profile(fid)})
        elif method == "PUT" and len(p) == 3 and p[:2] == ["api", "farmers"]:
            body = self.json_body()
            f = farmers.setdefault(p[2], {"telephone": body["telephone"], "devices": []})
            f.update(nom_prenom=body["nomPrenom"], telephone=body["telephone"], parcelles=body["parcelles"])
            self.send_json(200, {"message": "Profil enregistré", "success": True})
        elif method == "POST" and len(p) == 4 and p[:2] == ["api", "farmers"] and p[3] == "diagnostics":
            self.store_diagnostic(p[2], self.json_body(), None)
        elif method == "POST" and len(p) == 5 and p[:2] == ["api", "farmers"] and p[3:] == ["diagnostics", "upload"]:
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + self.raw_body())
            fields = {part.get_param("name", header="content-disposition"): part for part in msg.iter_parts()}
            if "data" not in fields or "file" not in fields:
                self.send_json(400, {"message": "parties data et file requises", "success": False})
                return True
            data = json.loads(fields["data"].get_payload(decode=True))
            image = os.path.join(UPLOAD_DIR, "%s.jpg" % data["id"])
            with open(image, "wb") as out:
                out.write(fields["file"].get_payload(decode=True))
            self.store_diagnostic(p[2], data, image)
        elif method == "GET" and p == ["api", "sync", "check-updates"]:
            lang = q.get("language", "fr") if q.get("language") in DATA["knowledgeBase"] else "fr"
            versions = {code: kb["version"] for code, kb in DATA["knowledgeBase"].items()}
            self.send_cached({"hasUpdate": q.get("knowledgeBaseVersion") != versions[lang]
                              or q.get("modelVersion") != DATA["model"]["version"],
                              "languageCode": lang, "knowledgeBaseVersion": versions[lang],
                              "languageVersions": versions})
        elif method == "GET" and p == ["api", "sync", "download-updates"]:
            lang = q.get("language", "fr") if q.get("language") in DATA["knowledgeBase"] else "fr"
            base = "http://%s" % self.headers.get("Host", "127.0.0.1")
            self.send_cached({"knowledgeBase": DATA["knowledgeBase"][lang], "experts": DATA["experts"],
                              "appConfig": DATA["appConfig"],
                              "modelUpdate": {"version": DATA["model"]["version"], "checksum": MODEL_SHA256,
                                              "downloadUrl": base + "/models/" + DATA["model"]["file"]}})
        elif method == "GET" and len(p) == 3 and p[:2] == ["api", "knowledge-base"]:
            if p[2] not in DATA["knowledgeBase"]:
                return False
            self.send_json(200, DATA["knowledgeBase"][p[2]])
        elif method == "GET" and p == ["models", DATA["model"]["file"]]:
            self.send_response(200)
            self.send_header("Content-Type", "application/octet-stream")
            self.send_header("Content-Length", str(len(MODEL_BYTES)))
            self.end_headers()
            self.wfile.write(MODEL_BYTES)
        elif method == "POST" and len(p) == 4 and p[:2] == ["api", "farmers"] and p[3] == "push-token":
            body = self.json_body()
            record = {"id": str(uuid.uuid5(uuid.NAMESPACE_URL, p[2] + body["deviceId"])), "farmerId": p[2],
                      "deviceId": body["deviceId"], "platform": body.get("platform", "android"),
                      "fcmToken": body["fcmToken"], "isActive": True,
                      "lastSeenAt": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())}
            push_tokens[(p[2], body["deviceId"])] = record
            self.send_json(200, record)
        elif len(p) == 4 and p[:2] == ["api", "farmers"] and p[3] == "push-preferences" and method in ("GET", "PUT"):
            prefs = push_prefs.setdefault(p[2], {"farmerId": p[2], "notificationsEnabled": True,
                                                 "minGravite": 0.5, "zones": []})
            if method == "PUT":
                body = self.json_body()
                prefs.update(notificationsEnabled=body["notificationsEnabled"], minGravite=body["minGravite"],
                             zones=body["zones"])
            self.send_json(200, prefs)
        else:
            return False
        return True

    def store_diagnostic(self, farmer_id, data, image):
        if data.get("userId") != farmer_id or not data.get("parcelleId"):
            self.send_json(400, {"message": "diagnostic invalide", "success": False})
            return
        cloud_id = diagnostics.get(data["id"], {}).get("cloudId") or str(uuid.uuid4())
        diagnostics[data["id"]] = {"cloudId": cloud_id, "data": data, "image": image}
        print("Diagnostic %s reçu (image: %s)" % (data["id"], image or "aucune"), flush=True)
        self.send_json(200, {"success": True, "diagnosticId": cloud_id, "message": "Diagnostic enregistré"})


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("AGRIPREDICT_STUB_PORT", "8080"))
    print("Stand-in AgriPredict sur http://127.0.0.1:%d/ (uploads: %s, modèle %s sha256=%s)"
          % (port, UPLOAD_DIR, DATA["model"]["version"], MODEL_SHA256), flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
