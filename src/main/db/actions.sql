-- The bundled read-only catalogue (asset "actions"). name, description, groups.name, plan name,
-- desc and header lines are string-resource keys ('-' becomes '_', a leading digit gets "trick_").
-- Asset images: <icon>@2x.webp, <image>-1@2x.webp and -2 (frame 1 only for Cardio).

CREATE TABLE actions (id INTEGER PRIMARY KEY, musclegroup TEXT, primary_muscle TEXT,
  secondary_muscle TEXT, name TEXT, icon TEXT, image TEXT, description TEXT);
CREATE TABLE body_weight (id INTEGER PRIMARY KEY, musclegroup TEXT, primary_muscle TEXT,
  secondary_muscle TEXT, name TEXT, icon TEXT, image TEXT, description TEXT);
CREATE TABLE groups (id INTEGER PRIMARY KEY, "group" TEXT, name TEXT, icon TEXT);
CREATE TABLE plans (id INTEGER PRIMARY KEY, name TEXT, e_name TEXT, "desc" TEXT, exercises TEXT,
  period INTEGER, headers TEXT, image TEXT, type INTEGER, sub_type INTEGER, weight INTEGER,
  reps_list TEXT);

INSERT INTO actions VALUES
 (1,  'Chest',      'Pectoralis Major',     'Triceps Brachii',     'bench-press',         'chest_icon',      'chest',      'bench-press-desc'),
 (2,  'Chest',      'Pectoralis Major',     'Deltoid',             'dumbbell-fly',        'chest_icon',      'chest',      'dumbbell-fly-desc'),
 (3,  'Back',       'Latissimus Dorsi',     'Biceps Brachii',      'lat-pulldown',        'back_icon',       'back',       'lat-pulldown-desc'),
 (4,  'Back',       'Trapezius',            'Deltoid',             'barbell-shrug',       'back_icon',       'back',       'barbell-shrug-desc'),
 (5,  'Back',       'Infraspinatus',        'Deltoid',             'face-pull',           'back_icon',       'back',       'face-pull-desc'),
 (6,  'Shoulders',  'Deltoid',              'Triceps Brachii',     'overhead-press',      'shoulders_icon',  'shoulders',  'overhead-press-desc'),
 (7,  'Shoulders',  'Deltoid',              'Trapezius',           'lateral-raise',       'shoulders_icon',  'shoulders',  'lateral-raise-desc'),
 (8,  'Legs',       'Quadriceps Femoris',   'Gluteus Maximus',     'barbell-squat',       'legs_icon',       'legs',       'barbell-squat-desc'),
 (9,  'Legs',       'Biceps Femoris',       'Gluteus Maximus',     'romanian-deadlift',   'legs_icon',       'legs',       'romanian-deadlift-desc'),
 (10, 'Legs',       'Gluteus Maximus',      'Biceps Femoris',      'hip-thrust',          'legs_icon',       'legs',       'hip-thrust-desc'),
 (11, 'Legs',       'Adductor',             'Quadriceps Femoris',  'hip-adduction',       'legs_icon',       'legs',       'hip-adduction-desc'),
 (12, 'Legs',       'Gastrocnemius',        'Tibialis Anterior',   'calf-raise',          'legs_icon',       'legs',       'calf-raise-desc'),
 (13, 'Legs',       'Tibialis Anterior',    'Gastrocnemius',       'toe-raise',           'legs_icon',       'legs',       'toe-raise-desc'),
 (14, 'Arms',       'Biceps Brachii',       'Brachioradialis',     'barbell-curl',        'arms_icon',       'arms',       'barbell-curl-desc'),
 (15, 'Arms',       'Triceps Brachii',      'Deltoid',             'triceps-pushdown',    'arms_icon',       'arms',       'triceps-pushdown-desc'),
 (16, 'Arms',       'Brachioradialis',      'Biceps Brachii',      'hammer-curl',         'arms_icon',       'arms',       'hammer-curl-desc'),
 (17, 'Arms',       'Flexor Carpi Ulnaris', 'Brachioradialis',     'wrist-curl',          'arms_icon',       'arms',       'wrist-curl-desc'),
 (18, 'Abdominals', 'Rectus Abdominis',     'External Oblique',    '90-degree-crunch',    'abdominals_icon', 'abdominals', '90-degree-crunch-desc'),
 (19, 'Abdominals', 'External Oblique',     'Rectus Abdominis',    'russian-twist',       'abdominals_icon', 'abdominals', 'russian-twist-desc'),
 (20, 'Cardio',     'Quadriceps Femoris',   'Gastrocnemius',       'treadmill-running',   'cardio_icon',     'cardio',     'treadmill-running-desc'),
 (21, 'Cardio',     'Quadriceps Femoris',   'Gluteus Maximus',     'stationary-bike',     'cardio_icon',     'cardio',     'stationary-bike-desc'),
 (22, 'Stretch',    'Biceps Femoris',       'Gastrocnemius',       'hamstring-stretch',   'stretch_icon',    'stretch',    'hamstring-stretch-desc'),
 (23, 'Stretch',    'Pectoralis Major',     'Deltoid',             'chest-stretch',       'stretch_icon',    'stretch',    'chest-stretch-desc');

-- Body-weight exercises: their own ids, as plans look exercises up by id and type 0 in both tables.
INSERT INTO body_weight VALUES
 (101, 'Chest',      'Pectoralis Major',   'Triceps Brachii',  'push-up',          'chest_icon',      'chest',      'push-up-desc'),
 (102, 'Back',       'Latissimus Dorsi',   'Biceps Brachii',   'pull-up',          'back_icon',       'back',       'pull-up-desc'),
 (103, 'Legs',       'Quadriceps Femoris', 'Gluteus Maximus',  'bodyweight-squat', 'legs_icon',       'legs',       'bodyweight-squat-desc'),
 (104, 'Abdominals', 'Rectus Abdominis',   'External Oblique', 'plank',            'abdominals_icon', 'abdominals', 'plank-desc');

INSERT INTO groups VALUES
 (1, 'Chest', 'chest', 'chest_icon'),
 (2, 'Back', 'back', 'back_icon'),
 (3, 'Shoulders', 'shoulders', 'shoulders_icon'),
 (4, 'Legs', 'legs', 'legs_icon'),
 (5, 'Arms', 'arms', 'arms_icon'),
 (6, 'Abdominals', 'abdominals', 'abdominals_icon'),
 (7, 'Cardio', 'cardio', 'cardio_icon'),
 (8, 'Stretch', 'stretch', 'stretch_icon');

-- type: 0 HIIT, 1 upper body, 2 lower body, 3 full body, 4 abdominals, 5 qiutu.
-- exercises: "id-type" lines; with period > 1, days are ';'-separated and each day has a header
-- line. reps_list: one line per exercise, sets '-'-separated (minutes for cardio).
-- sub_type 10: image and exercises are web addresses, name/e_name plain Chinese/English text.
-- type 5: each exercises line is a string key and the name of the video to look up.
INSERT INTO plans VALUES
 (1, 'beginner_routine', 'Beginner Routine', 'beginner_routine_desc', '8-0
1-0
3-0
6-0', 1, '', 'plan_beginner.jpg', 3, 0, 1, '12-10-8
12-10-8
12-10-8
12-12');
INSERT INTO plans VALUES
 (2, 'upper_body_routine', 'Upper Body Routine', 'upper_body_routine_desc', '1-0
2-0
6-0
14-0
15-0', 1, '', 'plan_upper.jpg', 1, 0, 1, '10-10-10
12-12
10-10-10
12-12-12
12-12-12');
INSERT INTO plans VALUES
 (3, 'lower_body_routine', 'Lower Body Routine', 'lower_body_routine_desc', '8-0
9-0
10-0
12-0', 1, '', 'plan_lower.jpg', 2, 0, 1, '10-8-6
10-10-10
12-12-12
20-20');
INSERT INTO plans VALUES
 (4, 'abs_routine', 'Abs Routine', 'abs_routine_desc', '18-0
19-0
104-0', 1, '', 'plan_abs.jpg', 4, 0, 1, '20-20-20
16-16
60-60');
INSERT INTO plans VALUES
 (24, 'hiit_routine', 'HIIT Routine', 'hiit_routine_desc', '101-0
103-0
102-0
20-0', 1, '', 'plan_hiit.png', 0, 0, 1, '15-15-15
20-20-20
8-8-8
10');
INSERT INTO plans VALUES
 (5, 'three_day_split', 'Three-Day Split', 'three_day_split_desc', '1-0
2-0
15-0;3-0
4-0
14-0;8-0
9-0
12-0', 3, 'chest_and_triceps
back_and_biceps
leg_day', 'plan_split.jpg', 3, 0, 2, '10-10-10
12-12
12-12-12;10-10-10
12-12
12-12-12;10-8-6
10-10
20-20');
INSERT INTO plans VALUES
 (6, 'T25 Alpha', 'T25 Alpha', 't25_alpha_desc', '20-0', 1, 'week_1
week_2
week_3
week_4
week_5', 't25_alpha.jpg', 0, 0, 2, '25');
INSERT INTO plans VALUES
 (7, 'T25 Beta', 'T25 Beta', 't25_beta_desc', '20-0', 1, 'week_1
week_2
week_3
week_4
week_5', 't25_beta.jpg', 0, 0, 3, '25');
INSERT INTO plans VALUES
 (8, 'T25 Gamma', 'T25 Gamma', 't25_gamma_desc', '20-0', 1, 'week_1
week_2
week_3
week_4
week_5', 't25_gamma.jpg', 0, 0, 4, '25');
INSERT INTO plans VALUES
 (9, 'AB Attack 10', 'AB Attack 10', 'ab_attack_10_desc', '18-0
19-0
104-0', 1, '', 'plan_ab_attack.jpg', 4, 0, 2, '30
30
30');
INSERT INTO plans VALUES
 (10, '上肢力量训练指南', 'Upper Body Strength Guide', '', 'http://cdn.fitness.example/plans/upper_body_guide.html',
  1, '', 'http://cdn.fitness.example/plans/upper_body_guide.webp', 1, 10, 2, '');
INSERT INTO plans VALUES
 (11, 'basketball_basics', 'Basketball Basics', 'basketball_basics_desc', 'qt_dribbling
qt_layup
qt_jump_shot', 1, '', 'plan_qiutu.jpg', 5, 0, 1, '');
