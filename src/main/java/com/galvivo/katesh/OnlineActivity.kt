package com.galvivo.katesh

import androidx.appcompat.app.AppCompatActivity
import com.galvivo.katesh.firebase.models.PlayerModel

lateinit var myPlayerModel: PlayerModel

class OnlineActivity : AppCompatActivity()
