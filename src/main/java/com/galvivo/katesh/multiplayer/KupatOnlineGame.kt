package com.galvivo.katesh.multiplayer

import android.view.MotionEvent
import android.view.View

class KupatOnlineGame {
    inner class CardOnTouch : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean = false
    }
}
