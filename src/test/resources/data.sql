INSERT INTO role_permission (role_code, url) VALUES ('ADMIN', '/admin/**'), ('USER', '/user/**');
