.class public Lcom/example/smsreporter/Reporter;
.super Ljava/lang/Object;
.source "Reporter.java"

.field private final phone:Ljava/lang/String;

.method public constructor <init>(Ljava/lang/String;)V
    .registers 2
    .line 9
    invoke-direct {p0}, Ljava/lang/Object;-><init>()V
    .line 10
    iput-object p1, p0, Lcom/example/smsreporter/Reporter;->phone:Ljava/lang/String;
    return-void
.end method

.method public report(Landroid/telephony/TelephonyManager;)V
    .registers 3
    .line 14
    invoke-virtual {p1}, Landroid/telephony/TelephonyManager;->getDeviceId()Ljava/lang/String;
    move-result-object v0
    .line 15
    invoke-direct {p0, v0}, Lcom/example/smsreporter/Reporter;->send(Ljava/lang/String;)V
    return-void
.end method

.method private send(Ljava/lang/String;)V
    .registers 8
    .line 19
    iget-object v1, p0, Lcom/example/smsreporter/Reporter;->phone:Ljava/lang/String;
    if-eqz v1, :end
    .line 20
    invoke-static {}, Landroid/telephony/SmsManager;->getDefault()Landroid/telephony/SmsManager;
    move-result-object v0
    const/4 v2, 0x0
    move-object v3, p1
    const/4 v4, 0x0
    const/4 v5, 0x0
    invoke-virtual/range {v0 .. v5}, Landroid/telephony/SmsManager;->sendTextMessage(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Landroid/app/PendingIntent;Landroid/app/PendingIntent;)V
    :end
    .line 22
    return-void
.end method
