package com.jaltanex.celeb.activity
