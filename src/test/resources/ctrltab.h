/* 测试用控制表头文件 */
typedef struct {
	unsigned int head;    /* 帧头 */
	int iMode;            // 模式
	short sLevel[4];      /* 电平 */
	float fGain;          /* 增益 */
	char name[4];         /* 名称 */
	double dFreq;         /* 频率 */
	long long llCount;    /* 计数 */
} SYS_CTRL_TAB;

struct DSP_STATE {
	short *pData;         /* 数据指针 */
	unsigned int bReady : 3;  /* 就绪 */
};
