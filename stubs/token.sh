#!/bin/sh
# Stand-in for the sign-in server that issues tokens (not a real one): prints an RS256 JWT whose
# authorities claim holds the given roles, with a subject and an expiry an hour ahead, signed with
# stubs/private.pem. Usage: stubs/token.sh ROLE...
b64() { openssl base64 -A | tr '+/' '-_' | tr -d '='; }
roles=$(for role in "$@"; do printf ',"%s"' "$role"; done)
header=$(printf '{"alg":"RS256","typ":"JWT"}' | b64)
payload=$(printf '{"sub":"user","authorities":[%s],"exp":%s}' "${roles#,}" $(($(date +%s) + 3600)) | b64)
signature=$(printf '%s.%s' "$header" "$payload" | openssl dgst -sha256 -sign "$(dirname "$0")/private.pem" -binary | b64)
echo "$header.$payload.$signature"
