/*
 Bundled content database, English (assets ContentEN.db). ContentGR.sql builds the Greek one with
 the same ids. A statement ends at a line ending in a semicolon.

 Filter.fltTypeID: 1 category, 2 location, 3 attribute group or attribute, 4 listing level,
 5 seasonality. fltCode is the id for a top filter and "<parent id>#<id>" below it.
   Categories  43 Accommodation: 431 Hotels, 432 Studios
               4 Food: 41 Tavernas, 42 Cafes, 46 Cuisine (461 Greek, 462 Seafood)
               160 Beaches: 1601 Sandy beaches, 1602 Pebble beaches
   Locations   501 North: 511 Chora, 512 Pyrgos
               502 South: 521 Limnes, 522 Ammos
   Groups      301 Price Level, 302 Hotel Type, 303 Hotel Facilities, 304 Room Facilities,
               305 Brand, 306 Credit Cards, 307 Metro Station, 308 Bus, 309 Tram Station
               (configuration.txt "filters" maps these names to the ids)
   Levels      20101 featured (recommended), 20102 basic, 20103 free
   Seasons     601 May to October, 602 all year
 Entity.entEntityTypeID: 1 place, 0 image or video of a place, 24 text page (not listed).
   Places      1001 Aegean View Hotel, 1002 Blue Bay Studios, 1003 Sunset Rooms,
               1004 Taverna To Limani, 1005 Kafenio Plateia, 1006 Fournos Bakery (chain parent,
               CHAIN_INFO P) with children 1007 and 1008 (C), 1009 Psarotaverna Ammos,
               1010 Limnes Beach, 1011 Ammos Beach, 1012 Pyrgos Cove, 1014 Ferry timetable (a web
               page: CONTENT_URL_C, opened in WebBrowser; in no list)
   Media       2001, 2002, 2003 gallery images, 2101 video
   Pages       3001 about us, 3002 help (entName __HIDDEN__ABOUT_US, __HIDDEN__HELP)
 Entity_Relation.enrRelationID: 0 gallery image, 31 video, 32 chain child, 33 read more and
 34 see more (GlobalConstants.readMoreID, seeMoreID).
 ent_hidden_X/Y are CoordinatesConverter.ComputeLF2XY(GEOLAT_F, GEOLONG_F) in metres.
 Images are named entity_<id>_<NEW_PATH_C>_<640_426|220_220|608_352> and come from the server.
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
  (43, NULL, 'Accommodation', 'Accommodation', 1, 1, '43'),
  (431, 43, 'Hotels', 'Accommodation>Hotels', 1, 2, '43#431'),
  (432, 43, 'Studios', 'Accommodation>Studios', 1, 2, '43#432'),
  (4, NULL, 'Food', 'Food', 1, 1, '4'),
  (41, 4, 'Tavernas', 'Food>Tavernas', 1, 2, '4#41'),
  (42, 4, 'Cafes', 'Food>Cafes', 1, 2, '4#42'),
  (46, 4, 'Cuisine', 'Food>Cuisine', 1, 2, '4#46'),
  (461, 46, 'Greek', 'Cuisine>Greek', 1, 3, '46#461'),
  (462, 46, 'Seafood', 'Cuisine>Seafood', 1, 3, '46#462'),
  (160, NULL, 'Beaches', 'Beaches', 1, 1, '160'),
  (1601, 160, 'Sandy beaches', 'Beaches>Sandy beaches', 1, 2, '160#1601'),
  (1602, 160, 'Pebble beaches', 'Beaches>Pebble beaches', 1, 2, '160#1602'),
  (501, NULL, 'North', 'North', 2, 1, '501'),
  (511, 501, 'Chora', 'North>Chora', 2, 2, '501#511'),
  (512, 501, 'Pyrgos', 'North>Pyrgos', 2, 2, '501#512'),
  (502, NULL, 'South', 'South', 2, 1, '502'),
  (521, 502, 'Limnes', 'South>Limnes', 2, 2, '502#521'),
  (522, 502, 'Ammos', 'South>Ammos', 2, 2, '502#522'),
  (301, NULL, 'Price Level', 'Price Level', 3, 1, '301'),
  (3011, 301, '€', 'Price Level>€', 3, 2, '301#3011'),
  (3012, 301, '€€', 'Price Level>€€', 3, 2, '301#3012'),
  (3013, 301, '€€€', 'Price Level>€€€', 3, 2, '301#3013'),
  (302, NULL, 'Hotel Type', 'Hotel Type', 3, 1, '302'),
  (3021, 302, 'Boutique hotel', 'Hotel Type>Boutique hotel', 3, 2, '302#3021'),
  (3022, 302, 'Family hotel', 'Hotel Type>Family hotel', 3, 2, '302#3022'),
  (303, NULL, 'Hotel Facilities', 'Hotel Facilities', 3, 1, '303'),
  (3031, 303, 'Swimming pool', 'Hotel Facilities>Swimming pool', 3, 2, '303#3031'),
  (3032, 303, 'Parking', 'Hotel Facilities>Parking', 3, 2, '303#3032'),
  (3033, 303, 'Wi-Fi', 'Hotel Facilities>Wi-Fi', 3, 2, '303#3033'),
  (304, NULL, 'Room Facilities', 'Room Facilities', 3, 1, '304'),
  (3041, 304, 'Air conditioning', 'Room Facilities>Air conditioning', 3, 2, '304#3041'),
  (3042, 304, 'Balcony', 'Room Facilities>Balcony', 3, 2, '304#3042'),
  (3043, 304, 'Kitchenette', 'Room Facilities>Kitchenette', 3, 2, '304#3043'),
  (305, NULL, 'Brand', 'Brand', 3, 1, '305'),
  (306, NULL, 'Credit Cards', 'Credit Cards', 3, 1, '306'),
  (3061, 306, 'Visa', 'Credit Cards>Visa', 3, 2, '306#3061'),
  (3062, 306, 'Mastercard', 'Credit Cards>Mastercard', 3, 2, '306#3062'),
  (307, NULL, 'Metro Station', 'Metro Station', 3, 1, '307'),
  (308, NULL, 'Bus', 'Bus', 3, 1, '308'),
  (3081, 308, 'Line 1 Chora - Limnes - Ammos', 'Bus>Line 1', 3, 2, '308#3081'),
  (3082, 308, 'Line 2 Chora - Pyrgos', 'Bus>Line 2', 3, 2, '308#3082'),
  (309, NULL, 'Tram Station', 'Tram Station', 3, 1, '309'),
  (20101, NULL, 'Featured', 'Featured', 4, 1, '20101'),
  (20102, NULL, 'Basic', 'Basic', 4, 1, '20102'),
  (20103, NULL, 'Free', 'Free', 4, 1, '20103'),
  (601, NULL, 'Open from May to October', 'Seasonality', 5, 1, '601'),
  (602, NULL, 'Open all year round', 'Seasonality', 5, 1, '602');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, EDITORIAL_T, USEFUL_TIPS_T, CAPTION_S, TEL_C,
  EMAIL_C, WEBSITE_C, BOOKING_URL_C, ADDRESS_S, GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y,
  SEASONALITY_L, OPENING_HOURS_S, PRICE_S, RESERVATION_REQUIRED_FL_B, HAND_B, AWARDS_S)
VALUES (1001, 1, 'aegean_view_hotel', 431, 'Aegean View Hotel', 'aegean_view_hotel',
  'Boutique hotel above the old harbour of Chora, with sea views and a pool terrace.',
  '<p>Family-run boutique hotel on the hill above the old harbour of <b>Chora</b>. Its 24 rooms look over the Aegean and the castle walls, and breakfast is served on the pool terrace with bread from the village bakery.</p><p>Limnes beach is a short bus ride away.</p>',
  '<p>Family-run boutique hotel on the hill above the old harbour of <b>Chora</b>. Its 24 rooms look over the Aegean and the castle walls, and breakfast is served on the pool terrace with bread from the village bakery.</p><p>Limnes beach is a short bus ride away. Ask at the reception for boat trips to the small islands.</p>',
  'Our pick for a quiet stay within walking distance of the harbour.',
  'Ask for a room on the upper floor for the best view of the sunset.',
  'The pool terrace at sunset', '+30 22850 10001, +30 22850 10002',
  'info@aegeanview.example', 'http://www.example.com/aegean-view',
  'http://www.example.com/book/aegean-view', 'Castle Road 12, Chora',
  37.1072, 25.3745, 621980.63, 4107360.36,
  602, 'Reception open 24 hours', 'Double room from 80 euro per night, breakfast included', 1, 1,
  'Green Key 2015');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, EMAIL_C, ADDRESS_S, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, SEASONALITY_L, PRICE_S, RESERVATION_REQUIRED_FL_B)
VALUES (1002, 1, 'blue_bay_studios', 432, 'Blue Bay Studios', 'blue_bay_studios',
  'Studios with kitchenette a hundred metres from Limnes beach.',
  '<p>Eight bright studios with kitchenette and balcony in a quiet garden, a hundred metres from the sand of <b>Limnes</b>.</p>',
  '<p>Eight bright studios with kitchenette and balcony in a quiet garden, a hundred metres from the sand of <b>Limnes</b>.</p>',
  '+30 22850 10003', 'bluebay@example.com', 'Limnes beach road',
  37.0712, 25.3561, 620402.65, 4103342.87, 601, 'Studio for two from 45 euro per night', 1);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, GEOLAT_F, GEOLONG_F, ent_hidden_X,
  ent_hidden_Y, SEASONALITY_L)
VALUES (1003, 1, 'sunset_rooms', 432, 'Sunset Rooms', 'sunset_rooms',
  'Simple rooms to let above Ammos bay.',
  '<p>Simple and clean rooms to let on the hill above <b>Ammos</b> bay.</p>',
  '<p>Simple and clean rooms to let on the hill above <b>Ammos</b> bay.</p>',
  '+30 22850 10004', 37.0508, 25.3895, 623405.01, 4101122.51, 601);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, WEBSITE_C, ADDRESS_S, LOCALITY_S,
  GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y, SEASONALITY_L, OPENING_HOURS_S, PRICE_S,
  RESERVATION_REQUIRED_FL_B)
VALUES (1004, 1, 'taverna_to_limani', 41, 'Taverna To Limani', 'taverna_to_limani',
  'Grilled fish and island dishes on the harbour front.',
  '<p>The oldest taverna of the harbour serves grilled fish, local cheese and slow-cooked island dishes under the tamarisk trees.</p>',
  '<p>The oldest taverna of the harbour serves grilled fish, local cheese and slow-cooked island dishes under the tamarisk trees.</p>',
  '+30 22850 10005', 'http://www.example.com/to-limani', 'Harbour front, Chora', 'Chora harbour',
  37.1055, 25.3772, 622223.28, 4107175.23, 602, 'Daily from 12:00 to 24:00',
  'Main dishes from 9 to 18 euro', 0);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, GEOLAT_F, GEOLONG_F, ent_hidden_X,
  ent_hidden_Y, OPENING_HOURS_S)
VALUES (1005, 1, 'kafenio_plateia', 42, 'Kafenio Plateia', 'kafenio_plateia',
  'Traditional coffee house on the square of Pyrgos.',
  '<p>Greek coffee, homemade sweets and backgammon under the plane tree of the village square.</p>',
  '<p>Greek coffee, homemade sweets and backgammon under the plane tree of the village square.</p>',
  '+30 22850 10006', 37.1348, 25.4196, 625942.36, 4110481.42, 'Daily from 08:00 to 23:00');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, WEBSITE_C, EMAIL_C, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, CHAIN_INFO)
VALUES (1006, 1, 'fournos_bakery', 42, 'Fournos Bakery', 'fournos_bakery',
  'Bread, pies and biscuits from the wood oven, in two villages.',
  '<p>The island bakery bakes bread, cheese pies and almond biscuits in a wood oven every morning. Find it in Chora and in Limnes.</p>',
  '<p>The island bakery bakes bread, cheese pies and almond biscuits in a wood oven every morning. Find it in Chora and in Limnes.</p>',
  'http://www.example.com/fournos', 'fournos@example.com',
  37.1063, 25.3768, 622186.45, 4107263.47, 'P');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, ADDRESS_S, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, OPENING_HOURS_S, CHAIN_INFO)
VALUES (1007, 1, 'fournos_bakery_chora', 42, 'Fournos Bakery Chora', 'fournos_bakery_chora',
  'The first shop of the bakery, behind the harbour.',
  '<p>The first shop of the bakery, in the lane behind the harbour.</p>',
  '<p>The first shop of the bakery, in the lane behind the harbour.</p>',
  '+30 22850 10007', 'Market lane 3, Chora', 37.1066, 25.3762, 622132.65, 4107295.98,
  'Daily from 06:30 to 14:00', 'C');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, ADDRESS_S, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, OPENING_HOURS_S, CHAIN_INFO)
VALUES (1008, 1, 'fournos_bakery_limnes', 42, 'Fournos Bakery Limnes', 'fournos_bakery_limnes',
  'The summer shop of the bakery at Limnes beach.',
  '<p>The summer shop of the bakery, on the road to the beach.</p>',
  '<p>The summer shop of the bakery, on the road to the beach.</p>',
  '+30 22850 10008', 'Beach road, Limnes', 37.0705, 25.3548, 620288.19, 4103263.56,
  'Daily from 07:00 to 20:00', 'C');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, TEL_C, GEOLAT_F, GEOLONG_F, ent_hidden_X,
  ent_hidden_Y, SEASONALITY_L, OPENING_HOURS_S)
VALUES (1009, 1, 'psarotaverna_ammos', 41, 'Psarotaverna Ammos', 'psarotaverna_ammos',
  'Fish taverna with its tables on the sand.',
  '<p>Fresh fish from the morning boats, served at tables on the sand of <b>Ammos</b>.</p>',
  '<p>Fresh fish from the morning boats, served at tables on the sand of <b>Ammos</b>.</p>',
  '+30 22850 10009', 37.0512, 25.3908, 623519.96, 4101168.58, 601, 'Daily from 13:00 to 23:00');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, USEFUL_TIPS_T, CAPTION_S, GEOLAT_F, GEOLONG_F,
  ent_hidden_X, ent_hidden_Y, SEASONALITY_L, HAND_B)
VALUES (1010, 1, 'limnes_beach', 1601, 'Limnes Beach', 'limnes_beach',
  'Long sandy beach with shallow water, sunbeds and a beach bar.',
  '<p>Two kilometres of fine sand and shallow, clear water make <b>Limnes</b> the favourite beach of families. Sunbeds and a beach bar at the north end.</p>',
  '<p>Two kilometres of fine sand and shallow, clear water make <b>Limnes</b> the favourite beach of families. Sunbeds and a beach bar at the north end.</p>',
  'The south end is quieter and has natural shade from cedar trees.', 'Limnes beach in the morning',
  37.0684, 25.3530, 620131.48, 4103028.30, 601, 1);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y)
VALUES (1011, 1, 'ammos_beach', 1601, 'Ammos Beach', 'ammos_beach',
  'Sheltered sandy bay with a fishing harbour.',
  '<p>A sheltered bay with golden sand next to the small fishing harbour.</p>',
  '<p>A sheltered bay with golden sand next to the small fishing harbour.</p>',
  37.0495, 25.3921, 623638.32, 4100981.67);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, entTree1_CategoryID, TITLE_S, NEW_PATH_C,
  SHORT_DESCRIPTION_T, BODY_T, ent_hidden_BodyRaw, GEOLAT_F, GEOLONG_F, ent_hidden_X, ent_hidden_Y)
VALUES (1012, 1, 'pyrgos_cove', 1602, 'Pyrgos Cove', 'pyrgos_cove',
  'Small pebble cove below the village, good for snorkelling.',
  '<p>A small pebble cove below the village of <b>Pyrgos</b> with rocks and clear water for snorkelling.</p>',
  '<p>A small pebble cove below the village of <b>Pyrgos</b> with rocks and clear water for snorkelling.</p>',
  37.1372, 25.4241, 626338.08, 4110753.67);

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, TITLE_S, NEW_PATH_C, CONTENT_URL_C)
VALUES (1014, 1, 'ferry_timetable', 'Ferry timetable', 'ferry_timetable',
  'http://www.example.com/ferries/timetable');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, TITLE_S, NEW_PATH_C) VALUES
  (2001, 0, 'aegean_view_hotel_room', 'A double room with sea view', 'aegean_view_room'),
  (2002, 0, 'aegean_view_hotel_breakfast', 'Breakfast on the terrace', 'aegean_view_breakfast'),
  (2003, 0, 'limnes_beach_sunset', 'Sunset over Limnes', 'limnes_beach_sunset');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, TITLE_S, NEW_PATH_C, VIDEO_URL_C,
  VIDEO_TITLE_S, VIDEO_THUMB_CAPTION_S)
VALUES (2101, 0, 'aegean_view_hotel_video', 'Aegean View Hotel video', 'aegean_view_video',
  'http://www.example.com/videos/aegean-view.mp4', 'A morning at the hotel',
  'From the harbour to the pool terrace');

INSERT INTO Entity (entEntityID, entEntityTypeID, entName, TITLE_S, BODY_T) VALUES
  (3001, 24, '__HIDDEN__ABOUT_US', 'About us',
  '<h3>About this guide</h3><p>This guide presents the places to stay, eat and swim on the island, chosen and described by local editors.</p><p>Everything works offline. Photos are downloaded the first time you see them, or all at once from Settings.</p><p>Write to us at <a href="mailto:guide@example.com">guide@example.com</a>.</p>'),
  (3002, 24, '__HIDDEN__HELP', 'Help',
  '<h3>How to use the guide</h3><p><b>Categories</b>: tap a category on the home screen, then choose all entries, a type, a location or the recommended ones.</p><p><b>Sorting</b>: sort a list alphabetically, by distance from you or with the recommended entries first. The map button shows the list on the map.</p><p><b>Near me</b>: lists everything around you within the radius you choose.</p><p><b>Favourites</b>: tap the star on a page to keep it in your favourites.</p><p><b>Search</b>: look for a word in a category, a location or near you.</p>');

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
