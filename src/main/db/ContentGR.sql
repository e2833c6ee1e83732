/*
 Bundled content database, Greek (assets ContentGR.db). Same tables, rows and ids as
 ContentEN.sql, whose header lists the ids; only the texts differ.
*/

CREATE TABLE Filter (
  fltFilterID INTEGER PRIMARY KEY,
  fltParentID INTEGER,
  fltName TEXT,
  fltShortPath TEXT,
  fltTypeID INTEGER,
  fltLevel INTEGER,
  fltCode TEXT
);

CREATE TABLE Filter_Entity (
  fieFilterID INTEGER,
  fieEntityID INTEGER
);

CREATE TABLE Entity_Relation (
  enrEntityID INTEGER,
  enrParentEntityID INTEGER,
  enrRelationID INTEGER,
  enrRank INTEGER
);

CREATE TABLE Entity (
  entEntityID INTEGER PRIMARY KEY,
  entEntityTypeID INTEGER,
  entName TEXT,
  entTree1_CategoryID INTEGER,
  TITLE_S TEXT,
  NEW_PATH_C TEXT,
  SHORT_DESCRIPTION_T TEXT,
  BODY_T TEXT,
  ent_hidden_BodyRaw TEXT,
  EDITORIAL_T TEXT,
  USEFUL_TIPS_T TEXT,
  METRO_STATION_NOTES_S TEXT,
  TRAM_STATION_NOTES_S TEXT,
  CAPTION_S TEXT,
  TEL_C TEXT,
  EMAIL_C TEXT,
  WEBSITE_C TEXT,
  BOOKING_URL_C TEXT,
  CONTENT_URL_C TEXT,
  ADDRESS_S TEXT,
  LOCALITY_S TEXT,
  GEOLAT_F REAL,
  GEOLONG_F REAL,
  ent_hidden_X REAL,
  ent_hidden_Y REAL,
  READMORE_ALIAS_S TEXT,
  SEEMORE_ALIAS_S TEXT,
  SEASONALITY_L INTEGER,
  OPENING_HOURS_S TEXT,
  PRICE_S TEXT,
  PRICE_VALUE_N INTEGER,
  TOUR_TYPE_L INTEGER,
  DURATION_N INTEGER,
  RESERVATION_REQUIRED_FL_B INTEGER,
  HAND_B INTEGER,
  AWARDS_S TEXT,
  CHAIN_INFO TEXT,
  VIDEO_URL_C TEXT,
  VIDEO_TITLE_S TEXT,
  VIDEO_THUMB_CAPTION_S TEXT
);

INSERT INTO Filter VALUES
  (43, NULL, 'Διαμονή', 'Διαμονή', 1, 1, '43'),
  (431, 43, 'Ξενοδοχεία', 'Διαμονή>Ξενοδοχεία', 1, 2, '43#431'),
  (432, 43, 'Στούντιο', 'Διαμονή>Στούντιο', 1, 2, '43#432'),
  (4, NULL, 'Φαγητό', 'Φαγητό', 1, 1, '4'),
  (41, 4, 'Ταβέρνες', 'Φαγητό>Ταβέρνες', 1, 2, '4#41'),
  (42, 4, 'Καφέ', 'Φαγητό>Καφέ', 1, 2, '4#42'),
  (46, 4, 'Κουζίνα', 'Φαγητό>Κουζίνα', 1, 2, '4#46'),
  (461, 46, 'Ελληνική', 'Κουζίνα>Ελληνική', 1, 3, '46#461'),
  (462, 46, 'Θαλασσινά', 'Κουζίνα>Θαλασσινά', 1, 3, '46#462'),
  (160, NULL, 'Παραλίες', 'Παραλίες', 1, 1, '160'),
  (1601, 160, 'Αμμουδιές', 'Παραλίες>Αμμουδιές', 1, 2, '160#1601'),
  (1602, 160, 'Παραλίες με βότσαλο', 'Παραλίες>Με βότσαλο', 1, 2, '160#1602'),
  (501, NULL, 'Βόρεια', 'Βόρεια', 2, 1, '501'),
  (511, 501, 'Χώρα', 'Βόρεια>Χώρα', 2, 2, '501#511'),
  (512, 501, 'Πύργος', 'Βόρεια>Πύργος', 2, 2, '501#512'),
  (502, NULL, 'Νότια', 'Νότια', 2, 1, '502'),
  (521, 502, 'Λίμνες', 'Νότια>Λίμνες', 2, 2, '502#521'),
  (522, 502, 'Άμμος', 'Νότια>Άμμος', 2, 2, '502#522'),
  (301, NULL, 'Επίπεδο τιμών', 'Επίπεδο τιμών', 3, 1, '301'),
  (3011, 301, '€', 'Επίπεδο τιμών>€', 3, 2, '301#3011'),
  (3012, 301, '€€', 'Επίπεδο τιμών>€€', 3, 2, '301#3012'),
  (3013, 301, '€€€', 'Επίπεδο τιμών>€€€', 3, 2, '301#3013'),
  (302, NULL, 'Τύπος ξενοδοχείου', 'Τύπος ξενοδοχείου', 3, 1, '302'),
  (3021, 302, 'Boutique ξενοδοχείο', 'Τύπος ξενοδοχείου>Boutique', 3, 2, '302#3021'),
  (3022, 302, 'Οικογενειακό ξενοδοχείο', 'Τύπος ξενοδοχείου>Οικογενειακό', 3, 2, '302#3022'),
  (303, NULL, 'Παροχές ξενοδοχείου', 'Παροχές ξενοδοχείου', 3, 1, '303'),
  (3031, 303, 'Πισίνα', 'Παροχές ξενοδοχείου>Πισίνα', 3, 2, '303#3031'),
  (3032, 303, 'Χώρος στάθμευσης', 'Παροχές ξενοδοχείου>Στάθμευση', 3, 2, '303#3032'),
  (3033, 303, 'Wi-Fi', 'Παροχές ξενοδοχείου>Wi-Fi', 3, 2, '303#3033'),
  (304, NULL, 'Παροχές δωματίου', 'Παροχές δωματίου', 3, 1, '304'),
  (3041, 304, 'Κλιματισμός', 'Παροχές δωματίου>Κλιματισμός', 3, 2, '304#3041'),
  (3042, 304, 'Μπαλκόνι', 'Παροχές δωματίου>Μπαλκόνι', 3, 2, '304#3042'),
  (3043, 304, 'Κουζινάκι', 'Παροχές δωματίου>Κουζινάκι', 3, 2, '304#3043'),
  (305, NULL, 'Μάρκα', 'Μάρκα', 3, 1, '305'),
  (306, NULL, 'Πιστωτικές κάρτες', 'Πιστωτικές κάρτες', 3, 1, '306'),
  (3061, 306, 'Visa', 'Πιστωτικές κάρτες>Visa', 3, 2, '306#3061'),
  (3062, 306, 'Mastercard', 'Πιστωτικές κάρτες>Mastercard', 3, 2, '306#3062'),
  (307, NULL, 'Σταθμός μετρό', 'Σταθμός μετρό', 3, 1, '307'),
  (308, NULL, 'Λεωφορείο', 'Λεωφορείο', 3, 1, '308'),
  (3081, 308, 'Γραμμή 1 Χώρα - Λίμνες - Άμμος', 'Λεωφορείο>Γραμμή 1', 3, 2, '308#3081'),
  (3082, 308, 'Γραμμή 2 Χώρα - Πύργος', 'Λεωφορείο>Γραμμή 2', 3, 2, '308#3082'),
  (309, NULL, 'Σταθμός τραμ', 'Σταθμός τραμ', 3, 1, '309'),
  (20101, NULL, 'Προτεινόμενα', 'Προτεινόμενα', 4, 1, '20101'),
  (20102, NULL, 'Βασικά', 'Βασικά', 4, 1, '20102'),
  (20103, NULL, 'Δωρεάν', 'Δωρεάν', 4, 1, '20103'),
  (601, NULL, 'Ανοιχτό από Μάιο έως Οκτώβριο', 'Εποχικότητα', 5, 1, '601'),
  (602, NULL, 'Ανοιχτό όλο το χρόνο', 'Εποχικότητα', 5, 1, '602');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, EDITORIAL_T, USEFUL_TIPS_T, CAPTION_S, TEL_C,
  EMAIL_C, WEBSITE_C, BOOKING_URL_C, ADDRESS_S, GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y,
  SEASONALITY_L, OPENING_HOURS_S, PRICE_S, RESERVATION_REQUIRED_FL_B, HAND_B, AWARDS_S)
VALUES (1001, 1, 'aegean_view_hotel', 431, 'Ξενοδοχείο Aegean View', 'aegean_view_hotel',
  'Boutique ξενοδοχείο πάνω από το παλιό λιμάνι της Χώρας, με θέα στη θάλασσα και πισίνα.',
  '<p>Οικογενειακό boutique ξενοδοχείο στο λόφο πάνω από το παλιό λιμάνι της <b>Χώρας</b>. Τα 24 δωμάτιά του βλέπουν το Αιγαίο και τα τείχη του κάστρου, και το πρωινό σερβίρεται στη βεράντα της πισίνας με ψωμί από το φούρνο του χωριού.</p><p>Η παραλία των Λιμνών απέχει λίγα λεπτά με το λεωφορείο.</p>',
  '<p>Οικογενειακό boutique ξενοδοχείο στο λόφο πάνω από το παλιό λιμάνι της <b>Χώρας</b>. Τα 24 δωμάτιά του βλέπουν το Αιγαίο και τα τείχη του κάστρου, και το πρωινό σερβίρεται στη βεράντα της πισίνας με ψωμί από το φούρνο του χωριού.</p><p>Η παραλία των Λιμνών απέχει λίγα λεπτά με το λεωφορείο. Ρωτήστε στη ρεσεψιόν για εκδρομές με καΐκι στα μικρά νησιά.</p>',
  'Η επιλογή μας για ήσυχη διαμονή κοντά στο λιμάνι.',
  'Ζητήστε δωμάτιο στον επάνω όροφο για την καλύτερη θέα στο ηλιοβασίλεμα.',
  'Η βεράντα της πισίνας στο ηλιοβασίλεμα', '+30 22850 10001, +30 22850 10002',
  'info@aegeanview.example', 'http://www.example.com/aegean-view',
  'http://www.example.com/book/aegean-view', 'Οδός Κάστρου 12, Χώρα',
  37.1072, 25.3745, 621980.63, 4107360.36,
  602, 'Η ρεσεψιόν λειτουργεί όλο το 24ωρο', 'Δίκλινο από 80 ευρώ τη βραδιά, με πρωινό', 1, 1,
  'Green Key 2015');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, EMAIL_C, ADDRESS_S, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, SEASONALITY_L, PRICE_S, RESERVATION_REQUIRED_FL_B)
VALUES (1002, 1, 'blue_bay_studios', 432, 'Στούντιο Blue Bay', 'blue_bay_studios',
  'Στούντιο με κουζινάκι εκατό μέτρα από την παραλία των Λιμνών.',
  '<p>Οκτώ φωτεινά στούντιο με κουζινάκι και μπαλκόνι σε ήσυχο κήπο, εκατό μέτρα από την άμμο των <b>Λιμνών</b>.</p>',
  '<p>Οκτώ φωτεινά στούντιο με κουζινάκι και μπαλκόνι σε ήσυχο κήπο, εκατό μέτρα από την άμμο των <b>Λιμνών</b>.</p>',
  '+30 22850 10003', 'bluebay@example.com', 'Δρόμος παραλίας Λιμνών',
  37.0712, 25.3561, 620402.65, 4103342.87, 601, 'Στούντιο για δύο από 45 ευρώ τη βραδιά', 1);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, GEOLAT_F, GEOLONG_F, ent_hidden_X,
  ent_hidden_Y, SEASONALITY_L)
VALUES (1003, 1, 'sunset_rooms', 432, 'Ενοικιαζόμενα Δωμάτια Sunset', 'sunset_rooms',
  'Απλά δωμάτια πάνω από τον κόλπο της Άμμου.',
  '<p>Απλά και καθαρά ενοικιαζόμενα δωμάτια στο λόφο πάνω από τον κόλπο της <b>Άμμου</b>.</p>',
  '<p>Απλά και καθαρά ενοικιαζόμενα δωμάτια στο λόφο πάνω από τον κόλπο της <b>Άμμου</b>.</p>',
  '+30 22850 10004', 37.0508, 25.3895, 623405.01, 4101122.51, 601);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, WEBSITE_C, ADDRESS_S, LOCALITY_S,
  GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y, SEASONALITY_L, OPENING_HOURS_S, PRICE_S,
  RESERVATION_REQUIRED_FL_B)
VALUES (1004, 1, 'taverna_to_limani', 41, 'Ταβέρνα Το Λιμάνι', 'taverna_to_limani',
  'Ψάρια στη σχάρα και νησιώτικα πιάτα στην προκυμαία.',
  '<p>Η παλαιότερη ταβέρνα του λιμανιού σερβίρει ψάρια στη σχάρα, ντόπια τυριά και μαγειρευτά του νησιού κάτω από τα αρμυρίκια.</p>',
  '<p>Η παλαιότερη ταβέρνα του λιμανιού σερβίρει ψάρια στη σχάρα, ντόπια τυριά και μαγειρευτά του νησιού κάτω από τα αρμυρίκια.</p>',
  '+30 22850 10005', 'http://www.example.com/to-limani', 'Προκυμαία, Χώρα', 'Λιμάνι Χώρας',
  37.1055, 25.3772, 622223.28, 4107175.23, 602, 'Καθημερινά 12:00 - 24:00',
  'Κυρίως πιάτα από 9 έως 18 ευρώ', 0);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, GEOLAT_F, GEOLONG_F, ent_hidden_X,
  ent_hidden_Y, OPENING_HOURS_S)
VALUES (1005, 1, 'kafenio_plateia', 42, 'Καφενείο Πλατεία', 'kafenio_plateia',
  'Παραδοσιακό καφενείο στην πλατεία του Πύργου.',
  '<p>Ελληνικός καφές, σπιτικά γλυκά και τάβλι κάτω από τον πλάτανο της πλατείας.</p>',
  '<p>Ελληνικός καφές, σπιτικά γλυκά και τάβλι κάτω από τον πλάτανο της πλατείας.</p>',
  '+30 22850 10006', 37.1348, 25.4196, 625942.36, 4110481.42, 'Καθημερινά 08:00 - 23:00');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, WEBSITE_C, EMAIL_C, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, CHAIN_INFO)
VALUES (1006, 1, 'fournos_bakery', 42, 'Φούρνος', 'fournos_bakery',
  'Ψωμί, πίτες και κουλουράκια από ξυλόφουρνο, σε δύο χωριά.',
  '<p>Ο φούρνος του νησιού ψήνει κάθε πρωί ψωμί, τυρόπιτες και αμυγδαλωτά σε ξυλόφουρνο. Θα τον βρείτε στη Χώρα και στις Λίμνες.</p>',
  '<p>Ο φούρνος του νησιού ψήνει κάθε πρωί ψωμί, τυρόπιτες και αμυγδαλωτά σε ξυλόφουρνο. Θα τον βρείτε στη Χώρα και στις Λίμνες.</p>',
  'http://www.example.com/fournos', 'fournos@example.com',
  37.1063, 25.3768, 622186.45, 4107263.47, 'P');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, ADDRESS_S, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, OPENING_HOURS_S, CHAIN_INFO)
VALUES (1007, 1, 'fournos_bakery_chora', 42, 'Φούρνος Χώρας', 'fournos_bakery_chora',
  'Το πρώτο κατάστημα του φούρνου, πίσω από το λιμάνι.',
  '<p>Το πρώτο κατάστημα του φούρνου, στο στενό πίσω από το λιμάνι.</p>',
  '<p>Το πρώτο κατάστημα του φούρνου, στο στενό πίσω από το λιμάνι.</p>',
  '+30 22850 10007', 'Στενό της αγοράς 3, Χώρα', 37.1066, 25.3762, 622132.65, 4107295.98,
  'Καθημερινά 06:30 - 14:00', 'C');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, ADDRESS_S, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, OPENING_HOURS_S, CHAIN_INFO)
VALUES (1008, 1, 'fournos_bakery_limnes', 42, 'Φούρνος Λιμνών', 'fournos_bakery_limnes',
  'Το καλοκαιρινό κατάστημα του φούρνου στις Λίμνες.',
  '<p>Το καλοκαιρινό κατάστημα του φούρνου, στο δρόμο για την παραλία.</p>',
  '<p>Το καλοκαιρινό κατάστημα του φούρνου, στο δρόμο για την παραλία.</p>',
  '+30 22850 10008', 'Δρόμος παραλίας, Λίμνες', 37.0705, 25.3548, 620288.19, 4103263.56,
  'Καθημερινά 07:00 - 20:00', 'C');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, GEOLAT_F, GEOLONG_F, ent_hidden_X,
  ent_hidden_Y, SEASONALITY_L, OPENING_HOURS_S)
VALUES (1009, 1, 'psarotaverna_ammos', 41, 'Ψαροταβέρνα Άμμος', 'psarotaverna_ammos',
  'Ψαροταβέρνα με τα τραπέζια στην άμμο.',
  '<p>Φρέσκα ψάρια από τα πρωινά καΐκια, σε τραπέζια πάνω στην άμμο της <b>Άμμου</b>.</p>',
  '<p>Φρέσκα ψάρια από τα πρωινά καΐκια, σε τραπέζια πάνω στην άμμο της <b>Άμμου</b>.</p>',
  '+30 22850 10009', 37.0512, 25.3908, 623519.96, 4101168.58, 601, 'Καθημερινά 13:00 - 23:00');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, USEFUL_TIPS_T, CAPTION_S, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, SEASONALITY_L, HAND_B)
VALUES (1010, 1, 'limnes_beach', 1601, 'Παραλία Λίμνες', 'limnes_beach',
  'Μεγάλη αμμουδιά με ρηχά νερά, ξαπλώστρες και beach bar.',
  '<p>Δύο χιλιόμετρα ψιλή άμμος και ρηχά, καθαρά νερά κάνουν τις <b>Λίμνες</b> την αγαπημένη παραλία των οικογενειών. Ξαπλώστρες και beach bar στη βόρεια άκρη.</p>',
  '<p>Δύο χιλιόμετρα ψιλή άμμος και ρηχά, καθαρά νερά κάνουν τις <b>Λίμνες</b> την αγαπημένη παραλία των οικογενειών. Ξαπλώστρες και beach bar στη βόρεια άκρη.</p>',
  'Η νότια άκρη είναι πιο ήσυχη και έχει φυσική σκιά από κέδρους.', 'Οι Λίμνες το πρωί',
  37.0684, 25.3530, 620131.48, 4103028.30, 601, 1);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y)
VALUES (1011, 1, 'ammos_beach', 1601, 'Παραλία Άμμος', 'ammos_beach',
  'Προστατευμένος αμμώδης κόλπος με ψαράδικο λιμανάκι.',
  '<p>Προστατευμένος κόλπος με χρυσή άμμο δίπλα στο μικρό ψαράδικο λιμάνι.</p>',
  '<p>Προστατευμένος κόλπος με χρυσή άμμο δίπλα στο μικρό ψαράδικο λιμάνι.</p>',
  37.0495, 25.3921, 623638.32, 4100981.67);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y)
VALUES (1012, 1, 'pyrgos_cove', 1602, 'Όρμος Πύργου', 'pyrgos_cove',
  'Μικρός όρμος με βότσαλο κάτω από το χωριό, ιδανικός για κολύμπι με μάσκα.',
  '<p>Μικρός όρμος με βότσαλο κάτω από τον <b>Πύργο</b>, με βράχια και καθαρά νερά για κολύμπι με μάσκα.</p>',
  '<p>Μικρός όρμος με βότσαλο κάτω από τον <b>Πύργο</b>, με βράχια και καθαρά νερά για κολύμπι με μάσκα.</p>',
  37.1372, 25.4241, 626338.08, 4110753.67);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, TITLE_S, NEW_PATH_C, CONTENT_URL_C)
VALUES (1014, 1, 'ferry_timetable', 'Δρομολόγια πλοίων', 'ferry_timetable',
  'http://www.example.com/ferries/timetable');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, TITLE_S, NEW_PATH_C) VALUES
  (2001, 0, 'aegean_view_hotel_room', 'Δίκλινο με θέα στη θάλασσα', 'aegean_view_room'),
  (2002, 0, 'aegean_view_hotel_breakfast', 'Πρωινό στη βεράντα', 'aegean_view_breakfast'),
  (2003, 0, 'limnes_beach_sunset', 'Ηλιοβασίλεμα στις Λίμνες', 'limnes_beach_sunset');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, TITLE_S, NEW_PATH_C, VIDEO_URL_C,
  VIDEO_TITLE_S, VIDEO_THUMB_CAPTION_S)
VALUES (2101, 0, 'aegean_view_hotel_video', 'Βίντεο Aegean View', 'aegean_view_video',
  'http://www.example.com/videos/aegean-view.mp4', 'Ένα πρωινό στο ξενοδοχείο',
  'Από το λιμάνι στη βεράντα της πισίνας');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, TITLE_S, BODY_T) VALUES
  (3001, 24, '__HIDDEN__ABOUT_US', 'Σχετικά με εμάς',
  '<h3>Σχετικά με τον οδηγό</h3><p>Ο οδηγός παρουσιάζει πού να μείνετε, να φάτε και να κολυμπήσετε στο νησί, με επιλογές και κείμενα ντόπιων συντακτών.</p><p>Όλα λειτουργούν χωρίς σύνδεση. Οι φωτογραφίες κατεβαίνουν την πρώτη φορά που τις βλέπετε, ή όλες μαζί από τις Ρυθμίσεις.</p><p>Γράψτε μας στο <a href="mailto:guide@example.com">guide@example.com</a>.</p>'),
  (3002, 24, '__HIDDEN__HELP', 'Βοήθεια',
  '<h3>Πώς να χρησιμοποιήσετε τον οδηγό</h3><p><b>Κατηγορίες</b>: πατήστε μια κατηγορία στην αρχική οθόνη και διαλέξτε όλες τις καταχωρήσεις, έναν τύπο, μια περιοχή ή τις προτεινόμενες.</p><p><b>Ταξινόμηση</b>: ταξινομήστε μια λίστα αλφαβητικά, κατά απόσταση από εσάς ή με τις προτεινόμενες πρώτες. Το κουμπί του χάρτη δείχνει τη λίστα στο χάρτη.</p><p><b>Κοντά μου</b>: όλα γύρω σας, μέσα στην ακτίνα που επιλέγετε.</p><p><b>Αγαπημένα</b>: πατήστε το αστέρι σε μια σελίδα για να την κρατήσετε στα αγαπημένα.</p><p><b>Αναζήτηση</b>: βρείτε μια λέξη σε μια κατηγορία, μια περιοχή ή κοντά σας.</p>');

INSERT INTO Entity_Relation VALUES
  (2001, 1001, 0, 1),
  (2002, 1001, 0, 2),
  (2003, 1010, 0, 1),
  (2101, 1001, 31, 1),
  (1007, 1006, 32, 1),
  (1008, 1006, 32, 2),
  (1002, 1010, 33, 1),
  (1009, 1011, 34, 1);

INSERT INTO Filter_Entity (fieFilterID, fieEntityID) VALUES
  (431, 1001), (511, 1001), (20101, 1001), (3013, 1001), (3021, 1001), (3031, 1001),
  (3033, 1001), (3041, 1001), (3042, 1001), (3061, 1001), (3062, 1001), (3082, 1001),
  (432, 1002), (521, 1002), (20102, 1002), (3012, 1002), (3022, 1002), (3041, 1002),
  (3043, 1002), (3081, 1002),
  (432, 1003), (522, 1003), (20103, 1003), (3011, 1003),
  (41, 1004), (461, 1004), (511, 1004), (20101, 1004), (3012, 1004), (3061, 1004),
  (42, 1005), (512, 1005), (3011, 1005),
  (42, 1006), (511, 1006), (20102, 1006),
  (42, 1007), (511, 1007), (3011, 1007),
  (42, 1008), (521, 1008), (3011, 1008),
  (41, 1009), (462, 1009), (522, 1009), (20102, 1009), (3012, 1009),
  (1601, 1010), (521, 1010), (20101, 1010), (3081, 1010),
  (1601, 1011), (522, 1011), (3081, 1011),
  (1602, 1012), (512, 1012), (3082, 1012);

PRAGMA user_version = 1;
