package com.welvizo.lollipopmr.acommon.entity

//点击动态 emit
class ClickDynamicEven
