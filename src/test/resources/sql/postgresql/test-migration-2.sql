UPDATE &SCHEMA.reportmodel SET uuid = uuid || '-2', schemaversion = 'r5.0a';
