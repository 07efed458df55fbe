-- Contents of a new report model schema. The model row takes id 1 outside the id generator, so the
-- generator is moved past it.
INSERT INTO &SCHEMA.reportmodel (id, schemaversion) VALUES (1, 'r5.0a');
UPDATE &SCHEMA.hibernate_unique_key SET next_hi = 1;
