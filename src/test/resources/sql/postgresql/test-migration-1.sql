UPDATE &SCHEMA.reportmodel SET uuid = 'migrated-1';
