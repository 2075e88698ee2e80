/* Code of the X9 blocks: each block type's line, in which {id} stands for the block's id and
   {NAME} for the value of its field NAME. x9Callback is the app's bridge in the page. */
Blockly.JavaScript.templates = {
    "x9_takeoff": "if (x9Callback.allowTakeoff()) x9Callback.takeoff('{id}');",
    "x9_takeoff_hand": "if (x9Callback.allowTakeoff()) x9Callback.takeoffOnHand('{id}');",
    "x9_land": "x9Callback.landing('{id}');",
    "x9_hover": "x9Callback.hover('{id}');",
    "x9_wait": "x9Callback.sleepInterval('{id}', {SECONDS});",
    "x9_flip_roll_down": "x9Callback.rollDownFlipCount('{id}', {TIMES});",
    "x9_flip_roll_up": "x9Callback.rollUpFlipCount('{id}', {TIMES});",
    "x9_flip_pitch_up": "x9Callback.pitchUpFlipCount('{id}', {TIMES});",
    "x9_flip_pitch_down": "x9Callback.pitchDownFlipCount('{id}', {TIMES});",
    "x9_move_forward": "x9Callback.controlBeforeAndAfterValue('{id}', {DISTANCE});",
    "x9_move_right": "x9Callback.controlLeftAndRightValue('{id}', {DISTANCE});",
    "x9_move_up": "x9Callback.controlUpAndDownValue('{id}', {DISTANCE});",
    "x9_rotate": "x9Callback.controlRotateValue('{id}', {DEGREES});",
    "x9_circle": "x9Callback.controlDrawCircleValue('{id}', {RADIUS});",
    "x9_sticks": "x9Callback.controlPitchRollCourseAcceleratorTime('{id}', {PITCH}, {ROLL}, {COURSE}, {ACCELERATOR}, {SECONDS});"
};
