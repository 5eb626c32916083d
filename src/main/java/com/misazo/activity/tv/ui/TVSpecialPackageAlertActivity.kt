package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.misazo.activity.R

class TVSpecialPackageAlertActivity : AppCompatActivity() {

  private lateinit var mBuyPackageButton: Button
  private lateinit var mCancelButton: Button

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_tv_special_package_alert)

    // 購買套餐
    mBuyPackageButton = findViewById(R.id.tv_special_package_buy_button)
    // Finishing first keeps this alert off the back stack behind the package screen. The fade
    // replaces the default transition.
    mBuyPackageButton.setOnClickListener {
      finish()
      startActivity(Intent(this, TVPackageActivity::class.java))
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    // 取消購買
    mCancelButton = findViewById(R.id.tv_special_package_cancel_button)
    // Cancel only closes the alert and starts nothing.
    mCancelButton.setOnClickListener {
      finish()
    }
  }
}
