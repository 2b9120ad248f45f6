# Premium SMS offers. init lists them, main fills the entry that getSelect names (1 too little
# money, 2 the offer letter, 3 goods paid by SMS, 8 attribute points, 12 skill points, and those
# of the list), send sends the chosen option's SMS and grants the entry on success.
:init
str Mở phép
int 7
str Học không giới hạn
int 6
str Hồi sinh
int 5
int 3
call setNoteOption
end

:main
call getSelect
if 1 revive
call getSelect
if 8 revive
call getSelect
if 5 revive
call getSelect
if 2 talisman
call getSelect
if 7 talisman
call getSelect
if 12 nolimit
call getSelect
if 6 nolimit
call getSelect
if 3 buy
end
:revive
int 5
int 15
str Gửi tin 1.000đ|Gửi tin 5.000đ
str Hồi sinh (1.000đ). Bạn nhận một lần hồi sinh: khi bị hạ gục, bạn sống lại ngay tại chỗ. Mỗi tin nhắn được tính phí theo giá ghi trên. Phí do nhà mạng thu và không được hoàn lại. Hãy chắc chắn rằng bạn đã đọc hết điều khoản trước khi gửi. Nếu tin nhắn không gửi được, bạn sẽ không bị trừ tiền và cũng không nhận được gì. Khi gửi thành công, phần thưởng được trao ngay và lưu cùng trò chơi. Người dưới 18 tuổi cần hỏi ý kiến cha mẹ trước khi gửi. Mỗi lần gửi chỉ nhận một phần thưởng; gửi nhiều lần sẽ bị tính phí nhiều lần. Nếu có thắc mắc về cước phí, hãy liên hệ nhà mạng của bạn. Phần thưởng không thể đổi lại thành tiền và không chuyển được sang trò chơi khác. Cuộn xuống cuối để gửi, nhấn phím mềm trái để gửi, phím mềm phải để trở lại.|Hồi sinh (5.000đ). Bạn nhận một lần hồi sinh: khi bị hạ gục, bạn sống lại ngay tại chỗ. Mỗi tin nhắn được tính phí theo giá ghi trên. Phí do nhà mạng thu và không được hoàn lại. Hãy chắc chắn rằng bạn đã đọc hết điều khoản trước khi gửi. Nếu tin nhắn không gửi được, bạn sẽ không bị trừ tiền và cũng không nhận được gì. Khi gửi thành công, phần thưởng được trao ngay và lưu cùng trò chơi. Người dưới 18 tuổi cần hỏi ý kiến cha mẹ trước khi gửi. Mỗi lần gửi chỉ nhận một phần thưởng; gửi nhiều lần sẽ bị tính phí nhiều lần. Nếu có thắc mắc về cước phí, hãy liên hệ nhà mạng của bạn. Phần thưởng không thể đổi lại thành tiền và không chuyển được sang trò chơi khác. Cuộn xuống cuối để gửi, nhấn phím mềm trái để gửi, phím mềm phải để trở lại.
call setNoteInfo
end
:nolimit
int 6
int 15
str Gửi tin 1.000đ|Gửi tin 5.000đ
str Học không giới hạn (1.000đ). Học và nâng cấp kỹ năng không cần điểm kỹ năng và không giới hạn cấp độ. Mỗi tin nhắn được tính phí theo giá ghi trên. Phí do nhà mạng thu và không được hoàn lại. Hãy chắc chắn rằng bạn đã đọc hết điều khoản trước khi gửi. Nếu tin nhắn không gửi được, bạn sẽ không bị trừ tiền và cũng không nhận được gì. Khi gửi thành công, phần thưởng được trao ngay và lưu cùng trò chơi. Người dưới 18 tuổi cần hỏi ý kiến cha mẹ trước khi gửi. Mỗi lần gửi chỉ nhận một phần thưởng; gửi nhiều lần sẽ bị tính phí nhiều lần. Nếu có thắc mắc về cước phí, hãy liên hệ nhà mạng của bạn. Phần thưởng không thể đổi lại thành tiền và không chuyển được sang trò chơi khác. Cuộn xuống cuối để gửi, nhấn phím mềm trái để gửi, phím mềm phải để trở lại.|Học không giới hạn (5.000đ). Học và nâng cấp kỹ năng không cần điểm kỹ năng và không giới hạn cấp độ. Mỗi tin nhắn được tính phí theo giá ghi trên. Phí do nhà mạng thu và không được hoàn lại. Hãy chắc chắn rằng bạn đã đọc hết điều khoản trước khi gửi. Nếu tin nhắn không gửi được, bạn sẽ không bị trừ tiền và cũng không nhận được gì. Khi gửi thành công, phần thưởng được trao ngay và lưu cùng trò chơi. Người dưới 18 tuổi cần hỏi ý kiến cha mẹ trước khi gửi. Mỗi lần gửi chỉ nhận một phần thưởng; gửi nhiều lần sẽ bị tính phí nhiều lần. Nếu có thắc mắc về cước phí, hãy liên hệ nhà mạng của bạn. Phần thưởng không thể đổi lại thành tiền và không chuyển được sang trò chơi khác. Cuộn xuống cuối để gửi, nhấn phím mềm trái để gửi, phím mềm phải để trở lại.
call setNoteInfo
end
:talisman
int 7
int 15
str Gửi tin 1.000đ|Gửi tin 5.000đ
str Mở phép (1.000đ). Mở ngay sức mạnh của phép, không cần chọn lá bùa. Mỗi tin nhắn được tính phí theo giá ghi trên. Phí do nhà mạng thu và không được hoàn lại. Hãy chắc chắn rằng bạn đã đọc hết điều khoản trước khi gửi. Nếu tin nhắn không gửi được, bạn sẽ không bị trừ tiền và cũng không nhận được gì. Khi gửi thành công, phần thưởng được trao ngay và lưu cùng trò chơi. Người dưới 18 tuổi cần hỏi ý kiến cha mẹ trước khi gửi. Mỗi lần gửi chỉ nhận một phần thưởng; gửi nhiều lần sẽ bị tính phí nhiều lần. Nếu có thắc mắc về cước phí, hãy liên hệ nhà mạng của bạn. Phần thưởng không thể đổi lại thành tiền và không chuyển được sang trò chơi khác. Cuộn xuống cuối để gửi, nhấn phím mềm trái để gửi, phím mềm phải để trở lại.|Mở phép (5.000đ). Mở ngay sức mạnh của phép, không cần chọn lá bùa. Mỗi tin nhắn được tính phí theo giá ghi trên. Phí do nhà mạng thu và không được hoàn lại. Hãy chắc chắn rằng bạn đã đọc hết điều khoản trước khi gửi. Nếu tin nhắn không gửi được, bạn sẽ không bị trừ tiền và cũng không nhận được gì. Khi gửi thành công, phần thưởng được trao ngay và lưu cùng trò chơi. Người dưới 18 tuổi cần hỏi ý kiến cha mẹ trước khi gửi. Mỗi lần gửi chỉ nhận một phần thưởng; gửi nhiều lần sẽ bị tính phí nhiều lần. Nếu có thắc mắc về cước phí, hãy liên hệ nhà mạng của bạn. Phần thưởng không thể đổi lại thành tiền và không chuyển được sang trò chơi khác. Cuộn xuống cuối để gửi, nhấn phím mềm trái để gửi, phím mềm phải để trở lại.
call setNoteInfo
end
:buy
int 3
int 15
str Gửi tin 1.000đ|Gửi tin 5.000đ
str Đổi vật phẩm (1.000đ). Đổi món đồ đã chọn trong cửa hàng; nếu túi đầy, món đồ rơi xuống đất. Mỗi tin nhắn được tính phí theo giá ghi trên. Phí do nhà mạng thu và không được hoàn lại. Hãy chắc chắn rằng bạn đã đọc hết điều khoản trước khi gửi. Nếu tin nhắn không gửi được, bạn sẽ không bị trừ tiền và cũng không nhận được gì. Khi gửi thành công, phần thưởng được trao ngay và lưu cùng trò chơi. Người dưới 18 tuổi cần hỏi ý kiến cha mẹ trước khi gửi. Mỗi lần gửi chỉ nhận một phần thưởng; gửi nhiều lần sẽ bị tính phí nhiều lần. Nếu có thắc mắc về cước phí, hãy liên hệ nhà mạng của bạn. Phần thưởng không thể đổi lại thành tiền và không chuyển được sang trò chơi khác. Cuộn xuống cuối để gửi, nhấn phím mềm trái để gửi, phím mềm phải để trở lại.|Đổi vật phẩm (5.000đ). Đổi món đồ đã chọn trong cửa hàng; nếu túi đầy, món đồ rơi xuống đất. Mỗi tin nhắn được tính phí theo giá ghi trên. Phí do nhà mạng thu và không được hoàn lại. Hãy chắc chắn rằng bạn đã đọc hết điều khoản trước khi gửi. Nếu tin nhắn không gửi được, bạn sẽ không bị trừ tiền và cũng không nhận được gì. Khi gửi thành công, phần thưởng được trao ngay và lưu cùng trò chơi. Người dưới 18 tuổi cần hỏi ý kiến cha mẹ trước khi gửi. Mỗi lần gửi chỉ nhận một phần thưởng; gửi nhiều lần sẽ bị tính phí nhiều lần. Nếu có thắc mắc về cước phí, hãy liên hệ nhà mạng của bạn. Phần thưởng không thể đổi lại thành tiền và không chuyển được sang trò chơi khác. Cuộn xuống cuối để gửi, nhấn phím mềm trái để gửi, phím mềm phải để trở lại.
call setNoteInfo
end

:send
call getNoteMoney
if 1 cheap
str 8500
goto text
:cheap
str 8100
:text
str MUA
call sendSms
iftrue paid
str Gửi tin nhắn không thành công
bool false
call setCue
end
:paid
call getNoteState
if 3 grantBuy
call getNoteState
if 6 grantNoLimit
call getNoteState
if 7 grantTalisman
bool true
call setRevival
goto done
:grantBuy
call addBuyEquip
goto done
:grantNoLimit
bool true
call notLimit
goto done
:grantTalisman
call openTalisman
:done
str Gửi thành công
bool true
call setCue
call return
end
