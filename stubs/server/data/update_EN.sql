-- The server's newer ContentEN.db (db_version 1.1 in version.json): ContentEN.sql, then this.
INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y)
VALUES (1013, 1, 'kalami_beach', 1601, 'Kalami Beach', 'kalami_beach',
  'Quiet sandy beach south of Ammos, reached by a dirt road.',
  '<p>A quiet stretch of sand south of <b>Ammos</b>, with shallow water and no sunbeds.</p>',
  '<p>A quiet stretch of sand south of <b>Ammos</b>, with shallow water and no sunbeds. Bring water and shade.</p>',
  37.0455, 25.3718, 621839.53, 4100511.65);
INSERT INTO Filter_Entity (fieFilterID, fieEntityID) VALUES (1601, 1013), (522, 1013);
