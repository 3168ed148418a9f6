package com.galvivo.katesh

import androidx.appcompat.app.AppCompatActivity

class ProfileActivity : AppCompatActivity()
