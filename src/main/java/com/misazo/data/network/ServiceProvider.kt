package com.misazo.data.network

import retrofit2.Retrofit

/** The Retrofit implementation of a service interface. */
fun <T> provideService(retrofit: Retrofit, clazz: Class<T>): T = retrofit.create(clazz)
