package com.weltelor.x.login.user.verity.idcard.alone.artificial
