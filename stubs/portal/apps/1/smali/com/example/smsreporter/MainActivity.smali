.class public Lcom/example/smsreporter/MainActivity;
.super Landroid/app/Activity;
.source "MainActivity.java"

.method public constructor <init>()V
    .registers 1
    .line 8
    invoke-direct {p0}, Landroid/app/Activity;-><init>()V
    return-void
.end method

.method protected onCreate(Landroid/os/Bundle;)V
    .registers 4
    .line 12
    invoke-super {p0, p1}, Landroid/app/Activity;->onCreate(Landroid/os/Bundle;)V
    .line 13
    const-string v0, "phone"
    invoke-virtual {p0, v0}, Lcom/example/smsreporter/MainActivity;->getSystemService(Ljava/lang/String;)Ljava/lang/Object;
    move-result-object v0
    check-cast v0, Landroid/telephony/TelephonyManager;
    .line 14
    new-instance v1, Lcom/example/smsreporter/Reporter;
    const-string v2, "5554"
    invoke-direct {v1, v2}, Lcom/example/smsreporter/Reporter;-><init>(Ljava/lang/String;)V
    .line 15
    invoke-virtual {v1, v0}, Lcom/example/smsreporter/Reporter;->report(Landroid/telephony/TelephonyManager;)V
    return-void
.end method
