package com.galvivo.katesh.firebase

import com.galvivo.katesh.firebase.models.PlayerModel
import com.galvivo.katesh.firebase.tables.DefaultDialogFragment

class UserProfileDialog(private val player: PlayerModel) : DefaultDialogFragment()
