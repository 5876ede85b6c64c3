-- The chat server (prosody) that the app's ChatSubController talks to in the tests and the start (the seeded app
-- configuration's xmpp_host): on 127.0.0.1 only, plain connections (no TLS on the loopback host), accounts made by
-- in-band registration (the stand-in web service makes one for each user it registers) and kept in memory only.
-- Start it from the project folder with: prosody --config "$PWD/.ci/prosody.cfg.lua"
interfaces = { "127.0.0.1" }
c2s_ports = { 47222 }
-- carbons: the copies of what a user sends go to his other sessions, the stand-in web service's among them (it keeps his chat messages)
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "carbons" }
-- no TLS, no server to server, no daemon (posix): it runs in the foreground of whoever starts it
modules_disabled = { "tls"; "s2s"; "posix" }
c2s_require_encryption = false
allow_registration = true
authentication = "internal_hashed"
storage = "memory"
-- no certificates in .ci: plain connections only
certificates = "."
log = { { levels = { min = "info" }; to = "console" } }

VirtualHost "127.0.0.1"
