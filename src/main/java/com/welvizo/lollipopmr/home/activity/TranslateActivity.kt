/*
 * Closes itself as soon as it is created, showing no screen of its own.
 */
package com.welvizo.lollipopmr.home.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class TranslateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }

}
