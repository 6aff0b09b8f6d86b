.class public Lcom/example/deviceinfo/MainActivity;
.super Landroid/app/Activity;
.source "MainActivity.java"

.method public constructor <init>()V
    .registers 1
    .line 8
    invoke-direct {p0}, Landroid/app/Activity;-><init>()V
    return-void
.end method

.method protected onCreate(Landroid/os/Bundle;)V
    .registers 5
    .line 12
    invoke-super {p0, p1}, Landroid/app/Activity;->onCreate(Landroid/os/Bundle;)V
    .line 13
    if-nez p1, :end
    .line 14
    const-string v0, "phone"
    invoke-virtual {p0, v0}, Lcom/example/deviceinfo/MainActivity;->getSystemService(Ljava/lang/String;)Ljava/lang/Object;
    move-result-object v0
    check-cast v0, Landroid/telephony/TelephonyManager;
    .line 15
    new-instance v1, Lcom/example/deviceinfo/Info;
    invoke-direct {v1}, Lcom/example/deviceinfo/Info;-><init>()V
    .line 16
    invoke-virtual {v0}, Landroid/telephony/TelephonyManager;->getDeviceId()Ljava/lang/String;
    move-result-object v2
    iput-object v2, v1, Lcom/example/deviceinfo/Info;->deviceId:Ljava/lang/String;
    .line 17
    const-string v2, "DeviceInfo"
    invoke-virtual {v1}, Lcom/example/deviceinfo/Info;->describe()Ljava/lang/String;
    move-result-object v3
    invoke-static {v2, v3}, Landroid/util/Log;->d(Ljava/lang/String;Ljava/lang/String;)I
    :end
    .line 19
    return-void
.end method
