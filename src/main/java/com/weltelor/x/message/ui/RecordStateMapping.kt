package com.weltelor.x.message.ui
