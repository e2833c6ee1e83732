-- The server's newer ContentGR.db (db_version 1.1 in version.json): ContentGR.sql, then this.
INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y)
VALUES (1013, 1, 'kalami_beach', 1601, 'Παραλία Καλάμι', 'kalami_beach',
  'Ήσυχη αμμουδιά νότια της Άμμου, με χωματόδρομο.',
  '<p>Ήσυχη αμμουδιά νότια της <b>Άμμου</b>, με ρηχά νερά και χωρίς ξαπλώστρες.</p>',
  '<p>Ήσυχη αμμουδιά νότια της <b>Άμμου</b>, με ρηχά νερά και χωρίς ξαπλώστρες. Πάρτε μαζί νερό και ομπρέλα.</p>',
  37.0455, 25.3718, 621839.53, 4100511.65);
INSERT INTO Filter_Entity (fieFilterID, fieEntityID) VALUES (1601, 1013), (522, 1013);
